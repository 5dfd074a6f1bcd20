package com.ixlazo.alfred.data;

/**
 * The result every server response carries: code 0 is OK, a last digit of 0 a soft error, of 1 a
 * hard error.
 */
public class Result {

	public int code;
	public String msg;

	public Result() {
	}
}
