/*
 * Holds a closed flag and an open label for a place.
 */
package com.ixlazo.alfred.data;

public class Flag {
	public boolean is_closed;
	public String open_label;

	@Override
	public String toString() {
		// Only is_closed is printed; open_label does not appear in the text.
		return "Flag [is_closed=" + is_closed + "]";
	}
	
	
}
