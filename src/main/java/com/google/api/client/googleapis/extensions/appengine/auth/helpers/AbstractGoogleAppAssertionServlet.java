/*
 * Supplies the App Engine two-legged flow servlet with a service-account identity and flow. The
 * user id is the app's own service account name from the App Identity service, and newFlow wraps
 * that id with the subclass's scopes and the inherited transport and JSON factory in a
 * GoogleAppAssertionFlow.
 */
package com.google.api.client.googleapis.extensions.appengine.auth.helpers;

import com.google.api.client.extensions.appengine.auth.AbstractAppEngineTwoLeggedFlowServlet;
import com.google.api.client.extensions.auth.helpers.TwoLeggedFlow;
import com.google.appengine.api.appidentity.AppIdentityService;
import com.google.appengine.api.appidentity.AppIdentityServiceFactory;

public abstract class AbstractGoogleAppAssertionServlet
    extends AbstractAppEngineTwoLeggedFlowServlet {

  private static final long serialVersionUID = 1L;

  @Override
  protected String getUserId() {
    AppIdentityService service = AppIdentityServiceFactory.getAppIdentityService();
    return service.getServiceAccountName();
  }

  @Override
  protected TwoLeggedFlow newFlow(String userId) {
    return new GoogleAppAssertionFlow(userId,
        this.getScopes(),
        this.getHttpTransport(),
        this.getJsonFactory());
  }

  /**
   * Returns the OAuth 2.0 scopes.
   */
  protected abstract String getScopes();

}
