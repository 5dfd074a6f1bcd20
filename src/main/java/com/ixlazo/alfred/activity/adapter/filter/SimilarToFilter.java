/*
 * Follows the same fetch-and-replace flow as the near filter, but asks for SIMILAR_TO suggestions
 * and adds them unchanged. A null constraint leaves the adapter as it is. A network or parsing
 * failure, including a response with no suggestions array, gives an empty array, which clears the
 * adapter.
 */
package com.ixlazo.alfred.activity.adapter.filter;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.SuggestionResponse;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;

public class SimilarToFilter extends Filter {
	private static final String TAG = SimilarToFilter.class.getSimpleName();
	
	private ArrayAdapter<Suggestion> adapter;
	private Location location;
	
	public SimilarToFilter(ArrayAdapter<Suggestion> adapter, Location location) {
		super();
		this.adapter = adapter;
		this.location = location;
	}


	/**
	 * convertResultToString is not overridden, so completion text comes from Filter's default, the
	 * result's toString.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults toReturn = null;
		
		if (constraint == null) {
			toReturn = null;
		} else {
			try {
				String JSON = HTTPGet.suggestions(location, Suggestion.TYPE.SIMILAR_TO, constraint.toString());
				SuggestionResponse sr = AlfredUtils.convertJSONToObject(JSON, SuggestionResponse.class);
				toReturn = new FilterResults();
			    toReturn.values = sr.suggestions;
			    toReturn.count = (sr.suggestions).length;
			}
			catch (Exception e) {
				e.printStackTrace();
				// On failure it returns empty results, an empty array.
				toReturn = new FilterResults();
				toReturn.values = new Suggestion[0];
			}
		}
		
		return toReturn;
	}	

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null) {
			// Clearing before re-adding makes the adapter hold exactly the latest response.
			adapter.clear();
			addAll((Suggestion[])(results.values));
		}
	}


	private void addAll(Suggestion[] toAdd) {
		for (Suggestion s : toAdd) {
			adapter.add(s);
		}
	}
	
	public void setLocation(Location location) {
		// Used by the next performFiltering call.
		this.location = location;
	}
}
