/*
 * Pairs an id with a name and prints both in toString.
 */
package com.ixlazo.alfred.data.thirdparty;

public class FacebookObject {
	public String id;
	public String name;
	@Override
	public String toString() {
		return "FacebookObject [id=" + id + ", name=" + name + "]";
	}
	
	
}
