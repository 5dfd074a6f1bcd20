package com.google.api.client.googleapis.extensions.appengine.auth.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.google.api.client.extensions.auth.helpers.Credential;
import com.google.api.client.extensions.auth.helpers.TwoLeggedFlow;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.Base64;

import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;

/**
 * The HTTP transport an assertion flow is given, standing where Google's token endpoint would be:
 * it records the assertion grant posted to it and answers an access token. Nothing leaves the JVM.
 */
public class GoogleTokenEndpoint extends MockHttpTransport {

  static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";

  private String url;
  private JsonObject claims;

  @Override
  public LowLevelHttpRequest buildPostRequest(String url) {
    return new MockLowLevelHttpRequest(url) {
      @Override
      public LowLevelHttpResponse execute() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        getContent().writeTo(body);
        for (String param : body.toString("UTF-8").split("&")) {
          if (param.startsWith("assertion=")) {
            String jwt = URLDecoder.decode(param.substring("assertion=".length()), "UTF-8");
            claims = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), "UTF-8"))
                .getAsJsonObject();
          }
        }
        GoogleTokenEndpoint.this.url = getUrl();
        return new MockLowLevelHttpResponse().setContentType("application/json")
            .setContent("{\"access_token\":\"token-1\",\"expires_in\":3600}");
      }
    };
  }

  /**
   * Asks the flow for its credential from a store that holds none yet, and checks that the
   * credential is stored under the robot name and signs the scope to Google's token endpoint.
   */
  public void assertFlow(TwoLeggedFlow flow, String robotName, String scope) throws IOException {
    final Object[] asked = new Object[2];
    PersistenceManager store = (PersistenceManager) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {PersistenceManager.class},
        (proxy, method, args) -> {
          if (method.getName().equals("getObjectById")) {
            asked[0] = args[1];
            throw new JDOObjectNotFoundException();
          }
          asked[1] = args[0]; // makePersistent, the only other call
          return args[0];
        });
    Credential credential = flow.loadOrCreateCredential(store);
    assertEquals(robotName, asked[0]);
    assertSame(credential, asked[1]);
    assertFalse(credential.isInvalid());
    assertEquals(TOKEN_URL, url);
    assertEquals(scope, claims.get("scope").getAsString());
    assertEquals(TOKEN_URL, claims.get("aud").getAsString());
  }
}
