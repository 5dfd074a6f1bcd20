/*
 * Holds one question with an id, its text, an Intent and an int type, and declares a two-value
 * enum TYPE.
 */
package com.ixlazo.alfred.data;

public class Question {

	public String qid;
	public String text;
	public Intent intent;
	/**
	 * A plain int, kept apart from the TYPE enum below.
	 */
	public int type;

	public enum TYPE {
		ONE {

		}, TWO {

		};
	}
}
