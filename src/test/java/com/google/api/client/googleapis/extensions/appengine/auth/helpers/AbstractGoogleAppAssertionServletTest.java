package com.google.api.client.googleapis.extensions.appengine.auth.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.api.client.extensions.auth.helpers.TwoLeggedFlow;
import com.google.api.client.http.HttpTransport;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import javax.jdo.PersistenceManagerFactory;

/**
 * Run in App Engine's local test environment: a servlet naming its scopes acts as the app's
 * service account and gets a Google assertion flow for it.
 */
public class AbstractGoogleAppAssertionServletTest {

  static final String SCOPE = "https://www.googleapis.com/auth/plus.me";

  @Rule
  public final LocalAppIdentity appEngine = new LocalAppIdentity();

  static class PlusServlet extends AbstractGoogleAppAssertionServlet {
    @Override
    protected String getScopes() {
      return SCOPE;
    }

    @Override
    protected HttpTransport newHttpTransportInstance() {
      return new GoogleTokenEndpoint();
    }

    @Override
    protected PersistenceManagerFactory getPersistenceManagerFactory() {
      throw new UnsupportedOperationException();
    }

    GoogleTokenEndpoint google() {
      return (GoogleTokenEndpoint) getHttpTransport();
    }
  }

  @Test
  public void servesTheServiceAccountWithAGoogleAssertionFlow() throws IOException {
    PlusServlet servlet = new PlusServlet();
    String userId = servlet.getUserId();
    assertEquals("alfred@localhost", userId);
    TwoLeggedFlow flow = servlet.newFlow(userId);
    assertTrue(flow instanceof GoogleAppAssertionFlow);
    servlet.google().assertFlow(flow, userId, SCOPE);
  }
}
