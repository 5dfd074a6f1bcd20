/*
 * Gathers what comes back from user authentication: an AppUpdate, accepted country codes with a
 * message, a system message, user data and tags, a state string, the user's channels, display
 * texts and service settings. Apart from the GenericResponse fields, it adds only a toString for
 * logging.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.AppUpdate;
import com.ixlazo.alfred.data.Channel;
import com.ixlazo.alfred.data.Display;
import com.ixlazo.alfred.data.Service;
import com.ixlazo.alfred.data.UserData;
import com.ixlazo.alfred.data.UserTag;

import java.util.Arrays;

public class UserAuthResponse extends GenericResponse {

	public AppUpdate app_update;
	/**
	 * A plain array, rendered with Arrays.toString so that null prints as "null".
	 */
	public String[] valid_countries;
	public String country_msg;
	public String system_msg;
	public UserData user_data;
	public UserTag user_tags;
	public String user_state;
	public Channel[] channels;
	public Display display;
	/**
	 * A single Service object despite the plural name, holding the Bing settings.
	 */
	public Service services;

	@Override
	public String toString() {
		// Channels are printed last, after services, though they are declared before display.
		return "UserAuthResponse [app_update=" + app_update + ", valid_countries=" + Arrays.toString(valid_countries) + ", country_msg=" + country_msg + ", system_msg=" + system_msg + ", user_data=" + user_data
				+ ", user_tags=" + user_tags + ", user_state=" + user_state + ", display=" + display + ", services=" + services + ", channels=" + Arrays.toString(channels) + "]";
	}
	
}
