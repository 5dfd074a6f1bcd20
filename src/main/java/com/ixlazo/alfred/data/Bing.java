/*
 * Holds a name and a key string, and renders both as text.
 */
package com.ixlazo.alfred.data;

public class Bing {
	public String name;
	public String key;

	@Override
	public String toString() {
		return "Bing [name=" + name + ", key=" + key + "]";
	}
	
}
