package com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.api.client.extensions.auth.helpers.oauth2.draft10.OAuth2ThreeLeggedFlow;

import org.junit.Test;

import java.lang.reflect.Proxy;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.StateManager;

/** The Google preset of the three-legged flow, and its JDO enhancement. */
public class GoogleOAuth2ThreeLeggedFlowTest {

  @Test
  public void asksGoogleForOfflineAccessWithForcedApproval() {
    GoogleOAuth2ThreeLeggedFlow flow = new GoogleOAuth2ThreeLeggedFlow("user-1", "client-1",
        "secret-1", "https://www.googleapis.com/auth/plus.me", "http://localhost/oauth2callback");
    assertEquals("https://accounts.google.com/o/oauth2/auth?client_id=client-1"
        + "&redirect_uri=http://localhost/oauth2callback&response_type=code"
        + "&scope=https://www.googleapis.com/auth/plus.me"
        + "&access_type=offline&approval_prompt=force", flow.getAuthorizationUrl());
  }

  /** As a datastore loads a stored flow: a new instance from JDO, its fields replaced. */
  @Test
  public void registersWithJdoAsASubclassOfTheStoredFlow() throws ClassNotFoundException {
    Class.forName(GoogleOAuth2ThreeLeggedFlow.class.getName());
    JDOImplHelper jdo = JDOImplHelper.getInstance();
    assertTrue(jdo.getRegisteredClasses().contains(GoogleOAuth2ThreeLeggedFlow.class));
    assertEquals(OAuth2ThreeLeggedFlow.class,
        jdo.getPersistenceCapableSuperclass(GoogleOAuth2ThreeLeggedFlow.class));

    final String[] fields = jdo.getFieldNames(OAuth2ThreeLeggedFlow.class);
    StateManager datastore = (StateManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {StateManager.class},
        (proxy, method, args) -> method.getName().equals("replacingStringField")
            ? "stored " + fields[(Integer) args[1]]
            : method.getReturnType() == boolean.class ? (Object) true : null);
    GoogleOAuth2ThreeLeggedFlow stored =
        (GoogleOAuth2ThreeLeggedFlow) jdo.newInstance(GoogleOAuth2ThreeLeggedFlow.class, datastore);
    int[] all = new int[fields.length];
    for (int i = 0; i < all.length; i++) {
      all[i] = i;
    }
    stored.jdoReplaceFields(all);
    assertEquals("stored authorizationUrl", stored.getAuthorizationUrl());
  }
}
