package com.ixlazo.alfred.activity.adapter.impl;

import android.content.Context;
import android.view.View;

import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.data.Suggestion;

import java.util.List;

/**
 * Suggestion list adapter that only passes its arguments to the base class and adds no per-row
 * work.
 */
public class SimpleSuggestionListAdapter extends SuggestionListAdapter {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param textViewResourceId
	 *            Resource Id
	 * @param objects
	 *            List of Objects in Adapter
	 * @param type
	 *            The {@link Suggestion.TYPE}
	 * @param alfred
	 *            The {@link AnimatedAlfredImageView}
	 */
	public SimpleSuggestionListAdapter(Context context,
			int textViewResourceId, List<Suggestion> objects, Suggestion.TYPE type,
			AnimatedAlfredImageView alfred) {
		super(context, textViewResourceId, objects, type, alfred);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param textViewResourceId
	 *            Resource Id
	 * @param objects
	 *            List of Objects in Adapter
	 * @param type
	 *            The {@link Suggestion.TYPE}
	 */
	public SimpleSuggestionListAdapter(Context context,
			int textViewResourceId, List<Suggestion> objects, Suggestion.TYPE type) {
		super(context, textViewResourceId, objects, type);
	}

	/**
	 * Includes all extra work required for an extended implementation of the
	 * {@link SuggestionListAdapter}.
	 * 
	 * @param convertView
	 *            The View item to be set
	 * @param holder
	 *            The {@link ViewHolder} that contains all fields
	 * @param sug
	 *            The {@link Suggestion} object.
	 */
	@Override
	public void extraWork(View convertView, ViewHolder holder,
			Suggestion sug) {

	}
}
