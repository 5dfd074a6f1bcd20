/*
 * Plain stand-in for the Google+ people API's person (see Plus): the fields the app reads.
 */
package com.google.api.services.plus.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public class Person extends GenericJson {

	@Key
	public String id;
	@Key
	public String displayName;
	@Key
	public Image image;

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getImage() {
		return image;
	}

	public static class Image extends GenericJson {

		@Key
		public String url;

		public String getUrl() {
			return url;
		}
	}
}
