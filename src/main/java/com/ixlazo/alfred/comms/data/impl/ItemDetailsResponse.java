/*
 * Holds an array of Business entries on top of the GenericResponse fields and renders them as
 * text.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Business;

import java.util.Arrays;

public class ItemDetailsResponse extends GenericResponse {
	public Business[] businesses;

	/**
	 * Arrays.toString lists each Business through its own toString and prints "null" when the
	 * array is null.
	 */
	@Override
	public String toString() {
		return "ItemDetailsResponse [businesses=" + Arrays.toString(businesses) + "]";
	}
}
