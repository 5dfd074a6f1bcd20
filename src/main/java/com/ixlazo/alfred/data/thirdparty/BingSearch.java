/*
 * Groups a version string, the query, and the page of image results.
 */
package com.ixlazo.alfred.data.thirdparty;

public class BingSearch {

	public String Version;
	public BingQuery Query;
	public BingImage Image;

}
