/*
 * Holds the user's account record: a device id, a source code, tags, email, name, linked Facebook
 * and Google account details, location and timezone.
 */
package com.ixlazo.alfred.data;

public class UserData {
	public String mapped_device_id;
	/**
	 * An int code, while user_tags next to it is a plain string.
	 */
	public int source;
	public String user_tags;
	public String email;
	public String name;
	public String facebook_id;
	public String facebook_access_token;
	public String facebook_expiration;
	public String facebook_name;
	public String google_id;
	public String google_access_token;
	public String google_expiration;
	public String google_name;
	public String google_profile_image;
	public String google_username;
	public String location;
	public String timezone;
	
	@Override
	public String toString() {
		// Prints only the device id, source, tags, email and name; none of the Facebook or Google
		// fields appear.
		return "UserData [mapped_device_id=" + mapped_device_id + ", source=" + source + ", user_tags=" + user_tags + ", email=" + email + ", name=" + name + "]";
	}
}
