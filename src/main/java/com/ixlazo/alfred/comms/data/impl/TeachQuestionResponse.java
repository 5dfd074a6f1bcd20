/*
 * Adds a Question, a qnum number and an array of Item choices to the fields of
 * TeachGenericResponse and renders them with the parent's text.
 */
package com.ixlazo.alfred.comms.data.impl;

import com.ixlazo.alfred.comms.data.TeachGenericResponse;
import com.ixlazo.alfred.data.Item;
import com.ixlazo.alfred.data.Question;

import java.util.Arrays;

public class TeachQuestionResponse extends TeachGenericResponse {
	public Question question;
	public int qnum;
	public Item[] items;
	

	@Override
	public String toString() {
		// The items array goes through Arrays.toString, so a null array prints as "null", and the
		// parent's text comes last.
		return "TeachQuestionResponse [question=" + question + ", qnum=" + qnum + ", items=" + Arrays.toString(items) + ", " + super.toString() + "]";
	}
	
	
}
