package com.google.api.client.googleapis.extensions.auth.helpers.appengine;

import com.google.api.client.extensions.auth.helpers.appengine.AppAssertionFlow;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import javax.jdo.annotations.PersistenceAware;

/**
 * OAuth 2.0 assertion flow for App Engine service accounts on Google's infrastructure.
 *
 * @deprecated Deprecated in favor of
 *             {@link com.google.api.client.googleapis.extensions.appengine.auth.helpers.GoogleAppAssertionFlow}
 */
@Deprecated
@PersistenceAware
public class GoogleAppAssertionFlow extends AppAssertionFlow {

  public GoogleAppAssertionFlow(
      String robotName,
      String scope,
      HttpTransport transport,
      JsonFactory jsonFactory) {
    super(robotName,
        "https://accounts.google.com/o/oauth2/token",
        scope,
        "https://accounts.google.com/o/oauth2/token",
        transport,
        jsonFactory);
  }

}
