/*
 * Holds the state of a suggestions filter (location, search radius, selected price ids, selected
 * Suggestion items and a mode) and tells an optional listener about edits. Each setter and
 * add/remove method calls changeAndNotify, which asks hasChanged, which compares this filter by
 * equals against the emptyFilter baseline. The listener receives true whenever the current state
 * differs from that baseline. The static mFilter field holds the one filter instance that the
 * drawer UI reads, edits and replaces.
 */
package com.ixlazo.alfred.activity.suggestions.data;

import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Filter {
	private static final String TAG = Filter.class.getSimpleName();
	
	private Location location;
	/**
	 * Search radius; the three-argument constructors start it at 3, and equals compares it
	 * exactly, so even a tiny change counts as a difference.
	 */
	private double distance;
	private Set<String> prices;
	private Set<Suggestion> ids;
	public OnFilterChangedListener listener;
	/**
	 * The lowercase strings from toString are the text form of each mode; mode is not part of
	 * equals, and assigning it does not notify the listener.
	 */
	public enum MODE{
		SERENDIPITY{
			@Override
			public String toString() {
				return "serendipity";
			}
		},
		SERENDIPITY_NP{
			@Override
			public String toString() {
				return "serendipity-np";
			}
		},
		SEARCH{
			@Override
			public String toString() {
				return "search";
			}
		}
		
	};
	public MODE mode = MODE.SERENDIPITY;
	/**
	 * Baseline used by hasChanged; a filter whose emptyFilter is null always reports itself as
	 * changed.
	 */
	public Filter emptyFilter;
	
	/**
	 * This can be used for the adapter to tell the data consumer that filter has changed.
	 *
	 */
	public interface OnFilterChangedListener{
		/**
		 * 
		 * @param hasChanged Parameter passed on, tells you whether or not there's a diff between emptyFilter and the current state
		 */
		public void onFilterChanged(boolean hasChanged);
	}
	/**
	 * Shared across the app; the drawer sets it to null to mean "no filter" and creates a new one
	 * when the drawer opens.
	 */
	public static Filter mFilter;
	
	public Filter() {
		this(null, null, null);
	}
	
	public Filter(Location location) {
		this(location, null, null);
	}
	
	public Filter(Location location, Filter emptyFilter, OnFilterChangedListener listener) {
		// Starts from distance 3 and two new empty sets, so two filters built this way at the same
		// location are equal and hasChanged is false until the first edit.
		this(location, 3d, new HashSet<String>(), new HashSet<Suggestion>(), emptyFilter, listener);
	}
	
	public Filter(Location location, double distance, Set<String> prices,
			Set<Suggestion> ids, Filter emptyFilter, OnFilterChangedListener listener) {
		this.location = location;
		this.distance = distance;
		this.prices = prices;
		this.ids = ids;
		this.emptyFilter = emptyFilter;
		this.listener = listener;
		this.mode = MODE.SERENDIPITY;
	}
	
	public Location getLocation() {
		return location;
	}
		
	public void setLocation(Location location) {
		this.location = location;
		changeAndNotify();
	}
	
	/**
	 * Sends true to the listener without comparing against the baseline.
	 */
	public void forceChange(){
		if(listener != null)
			listener.onFilterChanged(true);
	}
	
	public double getDistance() {
		return distance;
	}




	public void setDistance(double distance) {
		this.distance = distance;
		changeAndNotify();
	}




	public Set<String> getPrices() {
		return prices;
	}

	public void addPrice(String price) {
		prices.add(price);
		changeAndNotify();
	}
	
	public void removePrice(String price) {
		prices.remove(price);
		changeAndNotify();
	}
	
	public boolean containsPrice(String price){
		return prices.contains(price);
	}

	public Set<Suggestion> getIds() {
		return ids;
	}
	
	/**
	 * Unlike the other mutators, this does not notify the listener.
	 */
	public void clearIds() {
		ids.clear();
	}

	public void addId(Suggestion id) {
		ids.add(id);
		changeAndNotify();
	}
	
	public void removeId(Suggestion id){
		ids.remove(id);
		changeAndNotify();
	}
	
	/**
	 * Walks the whole ids set and keeps only items whose parent string equals the given one, in
	 * the set's iteration order.
	 */
	public List<Suggestion> idsForSuper(String parent) {
		List<Suggestion> list = new ArrayList<Suggestion>();
		for(Suggestion id : ids)
			if (id.parent.equals(parent))
				list.add(id);
		return list;
	}
	
	public Set<Suggestion> idsForType(Suggestion.TYPE type) {
		Set<Suggestion> set = new HashSet<Suggestion>();
		for (Suggestion id : ids)
			if (id.parentAsType().equals(type))
				set.add(id);
		return set;
	}
	
	/**
	 * Returns a comma separated concatenated list of the prices and suggestion ids
	 */
	public String getIdList(){
		// Prices come first, then ids, each followed by a comma; prices {"2"} and one suggestion
		// with id "x" give "2,x,", with a trailing comma. Order within each group follows HashSet
		// iteration.
		StringBuilder builder = new StringBuilder();
		for (String curPrice : prices) 
			builder.append("" + curPrice + ",");
		for (Suggestion curId : ids)
			builder.append("" + curId.id + ",");
		return builder.toString();
	}

	private void changeAndNotify() {
		if(listener != null)
			listener.onFilterChanged(hasChanged());
	}
	
	/**
	 * Passing a null emptyFilter makes equals return false, so this returns true.
	 */
	public boolean hasChanged(){
		return !equals(emptyFilter);
	}

	@Override
	public String toString() {
		return "Filter [listener=" + listener + ", location=" + location
				+ ", distance=" + distance + ", prices=" + prices + ", ids="
				+ ids + ", emptyFilter=" + emptyFilter + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Locations match by destLocId, distances by ==, and prices and ids each by equal size
		// plus containsAll. Any exception thrown while comparing, such as from a null location or
		// set on one side, makes the result false. Example: a baseline with no prices against a
		// filter after addPrice("2") gives sizes 0 and 1, so the result is false and hasChanged is
		// true.
		Filter input = (Filter)o;
		if(input == null){
			return false;
		}
		else{
			try {
				boolean locationSame = (input.location == null && location == null) || input.location.destLocId.equals(location.destLocId);
				boolean distanceSame = input.distance == distance;
				boolean pricesSame = (input.prices == null && prices == null) || (input.prices.size() == prices.size() && input.prices.containsAll(prices));

				// check the ids
				if (input.ids != null || ids != null) {
					if (input.ids.size() != ids.size())
						return false;
					if (!input.ids.containsAll(ids))
						return false;
				}
				return locationSame && distanceSame && pricesSame;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	
}
