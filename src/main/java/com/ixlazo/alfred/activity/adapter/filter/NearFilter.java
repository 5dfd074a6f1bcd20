/*
 * Turns typed text into "near" suggestions fetched from the server and loads them into the given
 * ArrayAdapter. performFiltering, which Filter runs off the UI thread, makes the request and
 * parses the JSON. publishResults then replaces the adapter's contents and relabels one special
 * entry.
 */
package com.ixlazo.alfred.activity.adapter.filter;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.SuggestionResponse;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;

public class NearFilter extends Filter {
	private ArrayAdapter<Suggestion> adapter;
	private Location location;

	public NearFilter(ArrayAdapter<Suggestion> adapter, Location location) {
		super();
		this.adapter = adapter;
		this.location = location;
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		return resultValue.toString();
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults toReturn = null;

		// A null constraint gives null results, and publishResults then leaves the adapter's
		// current contents untouched.
		if (constraint == null) {
			toReturn = null;
		} else {
			try {
				String JSON = HTTPGet.suggestions(location, Suggestion.TYPE.NEAR, constraint.toString());
				SuggestionResponse sr = AlfredUtils.convertJSONToObject(JSON, SuggestionResponse.class);
				toReturn = new FilterResults();
				toReturn.values = sr.suggestions;
				toReturn.count = (sr.suggestions).length;
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure it returns empty results, an empty array.
				toReturn = new FilterResults();
				toReturn.values = new Suggestion[0];
			}
		}

		return toReturn;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null) {
			adapter.clear();
			// A failed request yields an empty array, so the adapter ends up cleared.
			addAll((Suggestion[]) (results.values));
		}
	}

	private void addAll(Suggestion[] toAdd) {
		for (Suggestion s : toAdd) {
			// Check to see if current location can be added
			if (s.id.equals("dest_loc=here")) {
				s.text = "Current Location";
			}
			adapter.add(s);
		}
	}
	
	public void setLocation(Location location) {
		// Takes effect from the next request.
		this.location = location;
	}
}
