/*
 * Holds a postal address as five strings, builds it from a platform address, a Suggestion or the
 * raw parts, and formats it as a single line.
 */
package com.ixlazo.alfred.data;

public class Address {
	public String address1;
	public String city;
	public String country;
	public String state;
	public String zip;
	
	/**
	 * One shared, mutable instance used by Location for the "here" case; changing its fields
	 * affects every Location that refers to it.
	 */
	public static Address defaultAddress = new Address("Here", "", "", "", "");
	
	public Address() {
	}
	
	/**
	 * Parameter order is address, city, country, state, zip, which differs from the order toString
	 * prints them in.
	 */
	public Address(String address, String city, String country,
			String state, String zip) {
		super();
		this.address1 = address;
		this.city = city;
		this.country = country;
		this.state = state;
		this.zip = zip;
	}
	
	/**
	 * Takes the first address line, locality, country code, admin area and postal code from the
	 * platform object.
	 */
	public Address(android.location.Address address) {
		this(address.getAddressLine(0), address.getLocality(), address.getCountryCode(), address.getAdminArea(), address.getPostalCode());
	}
	
	/**
	 * Maps text to address1 and subtext to city, turning a null value into "" and leaving country,
	 * state and zip empty.
	 */
	public Address(Suggestion suggestion) {
		this(suggestion.text != null ? suggestion.text : "", suggestion.subtext != null ? suggestion.subtext : "", "", "", "");
	}
	
	/**
	 * Null parts are skipped, but empty ones still add their separator.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		if(address1 != null)
			builder.append(address1 + " ");
		
		if(city != null)
			builder.append(city + ", ");
		
		if(state != null)
			builder.append(state + " ");
		
		if(zip != null)
			builder.append(zip + " ");
		
		if(country != null)
			builder.append(country);

		// trim drops the trailing space. Parts A, B, country E, state C and zip D give "A B, C D
		// E", while defaultAddress gives "Here ,".
		return builder.toString().trim();
	}
	
}
