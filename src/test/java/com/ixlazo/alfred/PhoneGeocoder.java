package com.ixlazo.alfred;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoder (robolectric.properties names it): a point in the city is in Alder Bay, at
 * the street address of its coordinates.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, String.format(Locale.US, "%d Harbor Street", Math.round(Math.abs(latitude * longitude)) % 900 + 1));
		address.setLocality("Alder Bay");
		address.setAdminArea("CA");
		address.setPostalCode("94999");
		address.setCountryCode("US");
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return Collections.singletonList(address);
	}
}
