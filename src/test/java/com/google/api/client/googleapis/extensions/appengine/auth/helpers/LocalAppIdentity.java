package com.google.api.client.googleapis.extensions.appengine.auth.helpers;

import com.google.appengine.api.appidentity.dev.LocalAppIdentityService;
import com.google.appengine.tools.development.LocalRpcService;
import com.google.appengine.tools.development.testing.LocalAppIdentityServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/**
 * App Engine's local test environment (SDK 1.5.1) with its App Identity service, for the app id
 * "alfred". The SDK finds its local services through sun.misc.Service, which Java 9 removed, so
 * the SDK's own LocalAppIdentityService is started here and put where that lookup would put it.
 */
public class LocalAppIdentity extends ExternalResource {

  private final LocalServiceTestHelper helper =
      new LocalServiceTestHelper(new LocalAppIdentityServiceTestConfig()).setEnvAppId("alfred");

  @Override
  @SuppressWarnings("unchecked")
  protected void before() throws Exception {
    helper.setUp();
    LocalAppIdentityService service = new LocalAppIdentityService();
    service.init(null, Collections.<String, String>emptyMap());
    service.start();
    Object proxy = LocalServiceTestHelper.getApiProxyLocal();
    Field cache = proxy.getClass().getDeclaredField("serviceCache");
    cache.setAccessible(true);
    ((Map<String, LocalRpcService>) cache.get(proxy)).put(service.getPackage(), service);
  }

  @Override
  protected void after() {
    helper.tearDown();
  }
}
