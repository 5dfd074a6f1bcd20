/*
 * Holds an update code, a numeric version and a URL string, and renders them as text.
 */
package com.ixlazo.alfred.data;

public class AppUpdate {
	public int code;
	public double version;
	public String url;
	
	@Override
	public String toString() {
		return "AppUpdate [code=" + code + ", version=" + version + ", url=" + url + "]";
	}
	
	
}
