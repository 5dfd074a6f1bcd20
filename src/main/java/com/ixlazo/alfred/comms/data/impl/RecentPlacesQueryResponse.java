/*
 * Holds a list of entries on top of the GenericResponse fields, with no behavior of its own.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Item;

import java.util.List;

public class RecentPlacesQueryResponse extends GenericResponse {
	/**
	 * The element type is Item, not Business as in the other list responses, even though the field
	 * shares their name.
	 */
	public List<Item> businesses;
	
	
}
