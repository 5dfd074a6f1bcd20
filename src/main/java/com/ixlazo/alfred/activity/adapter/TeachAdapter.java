/*
 * Feeds a Gallery with one screen-wide page per position. Each page is a view inflated from the
 * teach gallery layout and cached in a ViewHolder keyed by its position. getView builds and stores
 * a holder the first time a position is asked for, and returns the cached view after that, so the
 * map both holds the pages and sets getCount. increment adds pages one at a time at index
 * map.size(). removeGreaterThan drops every page past a given index, then grows by one unless told
 * not to.
 */
package com.ixlazo.alfred.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixlazo.alfred.R;
import com.ixlazo.alfred.comms.data.impl.TeachQuestionResponse;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachAdapter extends BaseAdapter {
	// Logging Tag
	private static final String TAG = TeachAdapter.class.getSimpleName();

	// Layout Inflater
	private LayoutInflater mInflater;

	// Map for easy storage and access of
	// ViewHolder Items
	public Map<Integer, ViewHolder> map;

	// Screen Width
	private int screenWidth = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            {@link Context} of the Parent
	 */
	public TeachAdapter(Context context, int screenWidth) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		map = new HashMap<Integer, ViewHolder>();
		this.screenWidth = screenWidth;

		// Builds page 0 at once, so the adapter reports a count of 1 before anything is shown.
		getView(0, null, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		ViewHolder holder = null;
		// convertView and parent are never used; once a view is built for a position it is
		// returned for that position until removeGreaterThan drops the key.
		if (!map.containsKey(position)) {
			Log.d(TAG, "Creating new ViewHolder for " + position);

			holder = new ViewHolder();

			holder.view = mInflater.inflate(R.layout.teach_gallery_item, null);
			Gallery.LayoutParams params = (Gallery.LayoutParams) holder.view.getLayoutParams();
			// Inflating with no parent usually leaves the root without layout params, so new ones
			// are made; either way the width becomes the screen width.
			if (params == null) {
				params = new Gallery.LayoutParams(screenWidth, Gallery.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = screenWidth;
			}

			holder.view.setLayoutParams(params);

			holder.switcher = (ViewSwitcher) holder.view
					.findViewById(R.id.switcher);
			holder.tv = (TextView) holder.view.findViewById(R.id.question_text);

			holder.position = position;

			map.put(position, holder);
		} else {
			Log.d(TAG, "Using stored ViewHolder for " + position);
			holder = map.get(position);
		}
		return holder.view;
	}

	@Override
	public Object getItem(int position) {
		// Returns the ViewHolder, not a data object, or null for a position with no page.
		return map.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	public void removeGreaterThan(int n) {
		removeGreaterThan(n, true);
	}

	public void removeGreaterThan(int n, boolean increment) {
		List<Integer> toRemove = new ArrayList<Integer>();
		// Keys are gathered first and removed in a second pass, since removing from the map while
		// iterating its key set would throw ConcurrentModificationException. Example: keys 0 to 4
		// and n = 2 removes 3 and 4; increment then builds key 3, for a count of 4.
		for (int key : map.keySet()) {
			if (key > n) {
				toRemove.add(key);
			}
		}

		for (int key : toRemove) {
			map.remove(key);
		}

		if (increment) {
			increment();
		}
	}

	public void increment() {
		Log.d(TAG, "increment()");
		// Uses the current size as the new position, which lands just after the last page while
		// keys run from 0 without gaps.
		getView(map.size(), null, null);
		Log.d(TAG, "Map Size: " + map.size());
		this.notifyDataSetChanged();
	}

	public void updateEntry(int position, ViewHolder holder) {
		map.put(position, holder);
	}

	public void updateEntry(ViewHolder holder) {
		updateEntry(holder.position, holder);
	}

	/**
	 * {@link ViewHolder} - Used to store all elements
	 * of a List Adapter Item
	 */
	public static class ViewHolder {

		public int position;
		public TeachQuestionResponse tqr;

		public View view;
		public ViewSwitcher switcher;
		public TextView tv;

	}

}
