package com.ixlazo.alfred.activity.adapter.impl;

import android.content.Context;
import android.view.View;

import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.data.Business;

import java.util.List;

/**
 * Business list adapter that adds nothing beyond the base class rendering.
 */
public class SimpleBusinessListAdapter extends BusinessListAdapter {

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
	public SimpleBusinessListAdapter(Context context, int textViewResourceId, List<Business> objects) {
		super(context, textViewResourceId, objects);
		
	}

	/**
	 * Includes all extra work required for an extended implementation of the
	 * {@link BusinessListAdapter}.
	 * 
	 * @param convertView
	 *            The View item to be set
	 * @param holder
	 *            The {@link ViewHolder} that contains all fields
	 * @param business
	 *            The {@link Business} object.
	 */
	@Override
	public void extraWork(View convertView, ViewHolder holder, Business business) {

	}

}
