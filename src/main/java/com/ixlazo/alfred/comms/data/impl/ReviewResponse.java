/*
 * Holds a list of Source entries on top of the GenericResponse fields, with no behavior of its
 * own.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Source;

import java.util.List;

public class ReviewResponse extends GenericResponse {
	public List<Source> sources;
}
