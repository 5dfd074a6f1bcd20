/*
 * Adds a total_progress count to the fields of TeachGenericResponse and renders both as text.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.TeachGenericResponse;

public class TeachCompleteResponse extends TeachGenericResponse {
	public int total_progress;

	@Override
	public String toString() {
		// Prints the field declared here first, then the parent's text nested inside the same
		// brackets.
		return "TeachCompleteResponse [total_progress=" + total_progress + ", " + super.toString() + "]";
	}
	
	
}
