/*
 * Holds a request number, the query text and the array of Suggestion objects returned for it, on
 * top of the GenericResponse fields.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Suggestion;

import java.util.Arrays;

public class SuggestionResponse extends GenericResponse {


	public String request_num;
	public String query;
	public Suggestion[] suggestions;
	
	/**
	 * Leaves all three fields null, so they must be filled in afterwards.
	 */
	public SuggestionResponse() {
	}
	
	
	/**
	 * Keeps the given array reference itself rather than a copy, so later changes to the caller's
	 * array show up here.
	 */
	public SuggestionResponse(String request_num, String query, Suggestion[] suggestions) {
		super();
		this.request_num = request_num;
		this.query = query;
		this.suggestions = suggestions;
	}


	@Override
	public String toString() {
		// Each Suggestion prints as its text field, so the array renders as a list of texts.
		return "SuggestionResponse [request_num=" + request_num + ", query=" + query + ", suggestions=" + Arrays.toString(suggestions) + "]";
	}	
}
