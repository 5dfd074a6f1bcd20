/*
 * Holds the Bing settings as one nested object, and renders them as text.
 */
package com.ixlazo.alfred.data;

public class Service {
	public Bing bing;

	@Override
	public String toString() {
		return "Service [bing=" + bing + "]";
	}
	
	
}
