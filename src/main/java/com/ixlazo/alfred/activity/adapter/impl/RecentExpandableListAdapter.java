/*
 * Shows recent items as an expandable list. Each group row shows an item's name, location and
 * action icon, and its single child row holds four buttons: dislike, like, remove and details.
 * Dislike, like and remove each take the item out of the list and refresh before sending the
 * matching server request in the background, so the row disappears whether or not the request
 * succeeds. Expanding a group collapses every other one, keeping at most one button row open. The
 * list passed in is stored as is, so removals here are visible to the caller.
 */
package com.ixlazo.alfred.activity.adapter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Item;
import com.ixlazo.alfred.utils.AlfredUtils;

import java.util.List;

public class RecentExpandableListAdapter extends BaseExpandableListAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * Every group position indexes this list.
	 */
	List<Item> items;
	/**
	 * Used only to collapse the other groups in onGroupExpanded.
	 */
	ExpandableListView elv;
	/**
	 * May be null; only the like action uses it.
	 */
	AnimatedAlfredImageView alfred;

	public RecentExpandableListAdapter(Context context, List<Item> items,
			ExpandableListView elv, AnimatedAlfredImageView alfred) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.elv = elv;
		this.alfred = alfred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	public Object getChild(int groupPosition, int childPosition) {
		// Each group has exactly one child, the button row, so the child is the group's item
		// whatever childPosition is.
		return items.get(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getChildView(final int groupPosition, final int childPosition, 
		boolean isLastChild, View convertView, ViewGroup parent) { 
		
		// A fresh view is inflated on each call instead of reusing convertView, and new click
		// listeners are attached to it.
		View view = mLayoutInflater.inflate(R.layout.item_expandable_list_adapter_child, null); 
		// Captured as an object so the handlers below remove this exact item even if positions
		// shift before the click.
		final Item item = items.get(groupPosition); 
		
		((ImageView) view.findViewById(R.id.recent_dislike))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FlurryAgent.logEvent("recent_tap_dislike");
					
					// onRetry does nothing here, and onSuccess shows a toast naming the item.
					new AsyncServerComms<Void, Void, GenericResponse>(
							mContext, false) {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							// onPreExecute runs on the UI thread before the request, so the row is
							// gone at once.
							items.remove(item);
							notifyDataSetChanged();
						}

						@Override
						protected GenericResponse doInBackground(Void... params) {
							GenericResponse toReturn = null;

							try {
								// Any failure is printed and null is returned as the response.
								toReturn = AlfredUtils.convertJSONToObject(HTTPGet.vote(
										AlfredApp.getInstance()
												.getLastKnownLocation(),
										item.itemid, "dislike"),
										GenericResponse.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return toReturn;
						}

						@Override
						public void onRetry() {

						}

						@Override
						public void onSuccess(GenericResponse result) {
							Toast.makeText(mContext, item.name + " Successfully Disliked", Toast.LENGTH_SHORT).show();
						}
					}.execute();
				}
			});
			
			((ImageView) view.findViewById(R.id.recent_like)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("recent_tap_like");
						
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();

								// Liking removes the row right away and plays the happy animation.
								// The toast then tells whether the vote reached the server.
								items.remove(item);
								notifyDataSetChanged();
								
								if (alfred != null)
									alfred.happy();
							}

							@Override
							protected Boolean doInBackground(Void... params) {
								try {
									// The response body is ignored; only whether the call threw
									// decides the toast.
									HTTPGet.vote(AlfredApp.getInstance()
											.getLastKnownLocation(),
											item.itemid, "like");
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
								return true;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								Toast.makeText(mContext, item.name + (result ? " Successfully Liked" : " could not be liked"), Toast.LENGTH_SHORT).show();
								super.onPostExecute(result);
							}
						}.execute();
					}
				});
			
			((ImageView) view.findViewById(R.id.recent_remove)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						FlurryAgent.logEvent("recent_tap_remove");
						
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();

								items.remove(item);
								notifyDataSetChanged();
							}

							@Override
							protected Void doInBackground(Void... params) {
								try {
									// Failures are only printed; the row stays removed and no
									// message is shown.
									HTTPGet.recentRemove(AlfredApp.getInstance()
											.getLastKnownLocation(), item.itemid);
								} catch (Exception e) {
									e.printStackTrace();
								}

								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
							}
						}.execute();
					}
				});
			
			((ImageView) view.findViewById(R.id.recent_details)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("recent_tap_details");
						
						((Activity) mContext).startActivity(
								new Intent(mContext, BusinessTabActivity.class).putExtra(
										"businessChoiceId",
										items.get(groupPosition).itemid));
						
					}
				});
		
		return view; 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getGroup(int)
	 */
	public Object getGroup(int groupPosition) {
		return this.items.get(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	public int getGroupCount() {
		return this.items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.item_list_adapter_item,
				null);

		Item item = items.get(groupPosition);

		((TextView) view.findViewById(R.id.item_name)).setText(item.name);
		((TextView) view.findViewById(R.id.item_loc)).setText(item.loc);

		((ImageView) view.findViewById(R.id.item_action))
				.setImageResource(getActionImg(item.action));

		return view;
	}

	private int getActionImg(String action) {
		// Only "checkin" gets its own icon; any other action gets the generic one.
		if (action.equals("checkin")) {
			return R.drawable.icon_recent_facebook;
		}
		return R.drawable.icon_recent_other;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; their buttons handle all input.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	public boolean hasStableIds() {
		// Ids are positions, so removing an item gives the following groups new ids: not stable.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.BaseExpandableListAdapter#onGroupExpanded(int)
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		// Example: with groups 0 to 3 and group 2 expanding, groups 0, 1 and 3 are collapsed.
		for (int i = 0; i < this.getGroupCount(); i++) {
			if (i != groupPosition)
				this.elv.collapseGroup(i);
		}
		super.onGroupExpanded(groupPosition);
	}

	public void add(Item item) {
		// Appends without notifying; the view shows the new item after notifyDataSetChanged.
		this.items.add(item);
	}
}
