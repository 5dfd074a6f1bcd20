/*
 * Holds a welcome message and a loc_name string, and renders both as text.
 */
package com.ixlazo.alfred.data;

public class Display {
	public String welcome_msg;
	public String loc_name;

	@Override
	public String toString() {
		return "Display [welcome_msg=" + welcome_msg + ", loc_name=" + loc_name + "]";
	}
	
}
