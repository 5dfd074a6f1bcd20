/*
 * Extends FacebookObject with the profile fields of a user record; hometown, location and each
 * language are themselves FacebookObject values.
 */
package com.ixlazo.alfred.comms.data.thirdparty;

import com.ixlazo.alfred.data.thirdparty.FacebookObject;

import java.util.Arrays;

public class FacebookMeResponse extends FacebookObject {

	public String first_name;
	public String last_name;
	public String link;
	public String username;
	public FacebookObject hometown;
	public FacebookObject location;
	public String gender;
	/**
	 * Stored as an int, so any fractional part of the offset cannot be held.
	 */
	public int timezone;
	public String locale;
	/**
	 * Each language is a FacebookObject, printed through Arrays.toString.
	 */
	public FacebookObject[] languages;
	public boolean verified; //If the profile is a verified account
	public String update_time;
	
	@Override
	public String toString() {
		// Lists only the fields declared here; nothing from FacebookObject is included, since
		// super.toString is not called.
		return "FacebookMeResponse [first_name=" + first_name + ", last_name=" + last_name + ", link=" + link + ", username=" + username + ", hometown=" + hometown + ", location=" + location
				+ ", gender=" + gender + ", timezone=" + timezone + ", locale=" + locale + ", languages=" + Arrays.toString(languages) + ", verified=" + verified + ", update_time=" + update_time
				+ "]";
	}
	
	
}
