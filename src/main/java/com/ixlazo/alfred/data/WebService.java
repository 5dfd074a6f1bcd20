/*
 * Holds a single bing_query_image string, settable through a constructor, and renders it as text.
 */
package com.ixlazo.alfred.data;

public class WebService {
	public String bing_query_image;

	/**
	 * Leaves bing_query_image null.
	 */
	public WebService() {
	}
	
	public WebService(String bing_query_image) {
		super();
		this.bing_query_image = bing_query_image;
	}
	@Override
	public String toString() {
		return "WebService [bing_query_image=" + bing_query_image + "]";
	}
}
