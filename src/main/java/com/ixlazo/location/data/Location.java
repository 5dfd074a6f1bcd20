/*
 * Wraps a platform Location by copying it into the app's own type.
 */
package com.ixlazo.location.data;

public class Location extends android.location.Location {
	public Location(android.location.Location location) {
		super(location);
	}
}
