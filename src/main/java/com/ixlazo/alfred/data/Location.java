/*
 * Adds coordinates and a destination to the base location class and turns them into query
 * fragments through QueryConstants.formed. Each constructor ends in the first one, which sets up
 * the parent, stores the fields and then pushes latitude and longitude into the inherited setters.
 * toString builds the fragment for a normal query, and toStringSuggest builds the one used for
 * suggestions.
 */
package com.ixlazo.alfred.data;

import com.ixlazo.alfred.comms.data.QueryConstants;
import com.ixlazo.alfred.utils.Log;

public class Location extends com.ixlazo.location.data.Location {
	
	private static final String TAG = Location.class.getSimpleName();
	
	public double latitude, longitude;
	/**
	 * Every constructor ends in the full one, which overwrites this starting value.
	 */
	public String destLocId = "dest_loc=" + "here";
	public Address userReadableDest;
	
	public Location(double latitude, double longitude, String destLocId, Address userReadableDest, android.location.Location location) {
		// A null platform location is replaced by a fresh network-provider one, so the parent
		// never gets null.
		super(location != null ? location : new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER));
		this.latitude = latitude;
		this.longitude = longitude;
		this.destLocId = destLocId;
		this.userReadableDest = userReadableDest;
        // Runs after the fields are assigned, so the inherited setters see the values just stored,
        // not zeros.
        cleanData();
	}
	
	public Location(Suggestion suggestion, Location currentLocation) {
		// A null currentLocation gives 0.0, 0.0. The suggestion's id becomes destLocId, so
		// Suggestion.getDefault yields "dest_loc=here".
		this(currentLocation == null ? 0.0 : currentLocation.latitude, currentLocation != null ? currentLocation.longitude : 0.0, suggestion.id, new Address(suggestion), null);
	}
	
	public Location(android.location.Location location) {
		// Uses the default "here" destination and the shared Address.defaultAddress, and passes
		// the platform object on to the parent.
		this(location.getLatitude(), location.getLongitude(), "dest_loc=" + "here", Address.defaultAddress, location);
	}
	
	public Location(double latitude, double longitude) {
		this(latitude, longitude, "dest_loc=" + "here", Address.defaultAddress, null);
	}
	
	public Location(String destLocId, Address userReadableDest) {
		// Coordinates are 0, 0, and the parent gets a new network-provider location.
		this(0, 0, destLocId, userReadableDest, null);
	}
	
	/**
	 * Sends this class's latitude and longitude fields through the inherited setters, in that
	 * order: longitude first.
	 */
	public void cleanData() {
		setLongitude(longitude);
		setLatitude(latitude);
	}
	
	@Override
	public String toString() {
		
		// A destLocId that already starts with "dest_loc" carries its own key, so it is appended
		// as is after "&". For example, "dest_loc=here" gives "&dest_loc=here" followed by the loc
		// fragment.
		if(destLocId != null && destLocId.startsWith("dest_loc")) {
			return "&" + destLocId + QueryConstants.formed("loc", latitude + "," + longitude);
		} else {
			// Otherwise the raw id is wrapped as the dest_loc value, and the loc fragment follows.
			return QueryConstants.formed("dest_loc", destLocId) + QueryConstants.formed("loc", latitude + "," + longitude);
		}
	}
	
	public String toStringSuggest() {
		
		Log.d(TAG, "toStringSuggest");
		
		String data = "";
		
		if(destLocId != null) {
			
			if(destLocId.startsWith("dest_loc")) {
				// Needs an "=" after the prefix, since index 1 of the split must exist;
				// "dest_loc=here" yields "here".
				String destLocIdOnly = destLocId.split("=")[1];
				// Only qloc changes between the two branches; loc and dest_loc "here" are added
				// the same way.
				data += QueryConstants.formed("qloc", destLocIdOnly) + QueryConstants.formed("loc", latitude + "," + longitude) + QueryConstants.formed("dest_loc", "Here".toLowerCase());
			} else {
				data += QueryConstants.formed("qloc", destLocId) + QueryConstants.formed("loc", latitude + "," + longitude) + QueryConstants.formed("dest_loc", "Here".toLowerCase());
			}
			
		} else {
			// With no destLocId, both dest_loc and qloc are "here", but the order is dest_loc,
			// loc, qloc rather than qloc, loc, dest_loc.
			data += QueryConstants.formed("dest_loc", "here") + QueryConstants.formed("loc", latitude + "," + longitude) + QueryConstants.formed("qloc", "here");
		}
		
		return data;
	}

	public static Location fromLocation(Location location) {
		// The source object itself is passed as the platform location, so the parent is built from
		// it rather than from a new network-provider location.
		return new Location(location.latitude, location.longitude, location.destLocId, location.userReadableDest, location);
	}
}
