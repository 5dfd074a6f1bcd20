/*
 * Holds one selectable entry with an id, a name, a loc string, an action string and an Intent.
 */
package com.ixlazo.alfred.data;

public class Item {
	public String itemid;
	public String name;
	public String loc;
	public String action;
	public Intent intent;
	/**
	 * Starts false on every new instance.
	 */
	public boolean selected = false;

}
