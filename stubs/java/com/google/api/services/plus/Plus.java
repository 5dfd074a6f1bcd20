/*
 * Plain stand-in for the Google+ people API, a sign-in service that has been shut down. It asks no
 * server: people().get("me") answers a person derived from the access token the client was built
 * with.
 */
package com.google.api.services.plus;

import java.io.IOException;

import com.google.api.client.auth.oauth2.draft10.AccessProtectedResource;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.plus.model.Person;

public class Plus {

	private final JsonFactory jsonFactory;
	private final HttpRequestInitializer initializer;

	public Plus(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
		this.jsonFactory = jsonFactory;
		this.initializer = initializer;
	}

	public People people() {
		return new People();
	}

	public class People {

		public Get get(String userId) {
			return new Get();
		}

		public class Get {

			/**
			 * The owner of the access token: a stable id, a name and a photo from that token.
			 */
			public Person execute() throws IOException {
				String token = initializer instanceof AccessProtectedResource ? ((AccessProtectedResource) initializer).getAccessToken() : null;
				if (token == null || token.length() == 0) {
					throw new IOException("401 Unauthorized: no access token");
				}
				String id = Long.toString(token.hashCode() & 0x7fffffffL);
				Person person = new Person();
				person.setFactory(jsonFactory);
				person.id = id;
				person.displayName = "Google+ user " + id;
				person.image = new Person.Image();
				person.image.url = "http://localhost/images/person/" + id + ".png?sz=50";
				return person;
			}
		}
	}
}
