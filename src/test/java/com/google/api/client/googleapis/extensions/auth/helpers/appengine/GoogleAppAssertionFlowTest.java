package com.google.api.client.googleapis.extensions.auth.helpers.appengine;

import com.google.api.client.googleapis.extensions.appengine.auth.helpers.GoogleTokenEndpoint;
import com.google.api.client.googleapis.extensions.appengine.auth.helpers.LocalAppIdentity;
import com.google.api.client.json.jackson.JacksonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

/** The deprecated copy, run in App Engine's local test environment, builds the same flow. */
@SuppressWarnings("deprecation")
public class GoogleAppAssertionFlowTest {

  @Rule
  public final LocalAppIdentity appEngine = new LocalAppIdentity();

  @Test
  public void signsTheScopeForGoogleTokenEndpoint() throws IOException {
    GoogleTokenEndpoint google = new GoogleTokenEndpoint();
    String scope = "https://www.googleapis.com/auth/userinfo.email";
    google.assertFlow(
        new GoogleAppAssertionFlow("alfred@localhost", scope, google, new JacksonFactory()),
        "alfred@localhost", scope);
  }
}
