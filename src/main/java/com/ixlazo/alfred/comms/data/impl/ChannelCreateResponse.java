/*
 * Holds a list of Business entries, a Channel, a training_intent string and a RootIntent on top of
 * the GenericResponse fields, and renders them as text.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Channel;
import com.ixlazo.alfred.data.RootIntent;

import java.util.List;

public class ChannelCreateResponse extends GenericResponse {
	public List<Business> businesses;
	public Channel channel;
	public String training_intent;
	public RootIntent root_intent;
	
	/**
	 * Prints only the four fields declared here; the list and nested objects render through their
	 * own toString, and a null field prints as "null".
	 */
	@Override
	public String toString() {
		return "ChannelCreateResponse [businesses=" + businesses + ", channel=" + channel + ", training_intent=" + training_intent + ", root_intent=" + root_intent + "]";
	}
	
	
}
