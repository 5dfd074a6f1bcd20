/*
 * Holds an id and a name, and renders both as text.
 */
package com.ixlazo.alfred.data;

public class RootIntent {

	public String id;
	public String name;
	
	@Override
	public String toString() {
		return "RootIntent [id=" + id + ", name=" + name + "]";
	}	
}
