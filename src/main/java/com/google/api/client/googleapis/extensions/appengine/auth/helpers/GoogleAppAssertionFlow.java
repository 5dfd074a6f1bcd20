/*
 * Assertion flow preset for Google's OAuth 2.0 service: the caller supplies the robot name, scope,
 * transport and JSON factory, and the constructor passes the same Google token URL to both URL
 * parameters of AppAssertionFlow.
 */
package com.google.api.client.googleapis.extensions.appengine.auth.helpers;

import com.google.api.client.extensions.appengine.auth.helpers.AppAssertionFlow;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import javax.jdo.annotations.PersistenceAware;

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
