/*
 * Holds an array of Channel objects on top of the GenericResponse fields and renders them as text.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Channel;

import java.util.Arrays;

public class ChannelListResponse extends GenericResponse {
	public Channel[] channels;

	/**
	 * Arrays.toString prints each element's own text and prints "null" for a null array instead of
	 * throwing.
	 */
	@Override
	public String toString() {
		return "ChannelListResponse [channels=" + Arrays.toString(channels) + "]";
	}
	
	
}
