/*
 * Adds like and dislike counts to the fields of TeachGenericResponse.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.TeachGenericResponse;

public class TeachInitializeResponse extends TeachGenericResponse {
	public int dislike_count;
	public int like_count;

	@Override
	public String toString() {
		// Prints only the parent's text, so dislike_count and like_count do not appear in it.
		return "TeachInitializeResponse [" + super.toString() + "]";
	}
	
	
}
