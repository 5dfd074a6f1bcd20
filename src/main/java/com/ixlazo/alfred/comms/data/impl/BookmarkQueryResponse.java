/*
 * Holds a list of Business entries on top of the fields GenericResponse carries, with no behavior
 * of its own.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Business;

import java.util.List;

public class BookmarkQueryResponse extends GenericResponse {
	public List<Business> businesses;
	
}
