package com.ixlazo.alfred.activity.profile.data;

import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.plus.Plus;

/**
 * A Google+ client that acts for the owner of an access token from the AccountManager.
 */
public class PlusWrap {

	private final String mAccessToken;

	public PlusWrap(String accessToken) {
		mAccessToken = accessToken;
	}

	public Plus get() {
		return new Plus(new NetHttpTransport(), new GsonFactory(), new GoogleAccessProtectedResource(mAccessToken));
	}
}
