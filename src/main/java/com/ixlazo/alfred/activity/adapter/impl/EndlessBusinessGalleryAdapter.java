/*
 * Adapter for business galleries that calls the subclass's getMore whenever the view for the last
 * item is requested. The adapter only signals that the end was reached; fetching and adding items
 * is left to getMore.
 */
package com.ixlazo.alfred.activity.adapter.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.Log;

import java.util.List;

public abstract class EndlessBusinessGalleryAdapter extends BusinessListAdapter {
	// Logging Tag
	private static final String TAG = EndlessBusinessGalleryAdapter.class
			.getSimpleName();

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param textViewResourceId
	 *            Resource Id
	 * @param objects
	 *            List of Objects in Adapter
	 */
	public EndlessBusinessGalleryAdapter(Context context, int textViewResourceId, List<Business> objects) {
		super(context, textViewResourceId, objects);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// True only for the last position: with 10 items, position 9. It fires each time that view
		// is requested, so getMore may be called several times before the count grows.
		if (getCount() - position == 1) {
			FlurryAgent.logEvent("galleries_more_results");
			
			Log.d(TAG, "Adapter Size: " + this.getCount());
			this.getMore();
		}
		return super.getView(position, convertView, parent);
	}
	
	public abstract void getMore();
}
