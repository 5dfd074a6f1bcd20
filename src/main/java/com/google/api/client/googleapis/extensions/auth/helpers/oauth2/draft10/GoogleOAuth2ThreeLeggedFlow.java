/*
 * Three-legged OAuth 2.0 flow preset for Google that JDO can store. The constructor fixes the
 * authorization URL and token URL, so callers give only the user, client credentials, scope and
 * redirect. It declares no persistent fields of its own: each JDO hook either forwards to
 * OAuth2ThreeLeggedFlow or works on the inherited jdoFlags and jdoStateManager, and the static
 * block registers the class with JDOImplHelper when it loads.
 */
package com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10;

import com.google.api.client.extensions.auth.helpers.oauth2.draft10.OAuth2ThreeLeggedFlow;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAuthorizationRequestUrl;

import javax.jdo.annotations.Inheritance;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.StateManager;

@Inheritance(customStrategy = "complete-table")
@PersistenceCapable
public class GoogleOAuth2ThreeLeggedFlow extends OAuth2ThreeLeggedFlow
    implements javax.jdo.spi.PersistenceCapable {

  /**
   * Built once at class load and shared by every instance; the URL asks for offline access and
   * forces the approval prompt each time the user authorizes.
   */
  private static final String AUTHORIZATION_ENDPOINT =
      new GoogleAuthorizationRequestUrl()
        .setAccessType("offline")
        .setApprovalPrompt("force")
        .build();

  public GoogleOAuth2ThreeLeggedFlow(String userId,
                                     String clientId,
                                     String clientSecret,
                                     String scope,
                                     String redirectUrl) {
    super(userId,
          clientId,
          clientSecret,
          scope,
          redirectUrl,
          AUTHORIZATION_ENDPOINT,
          "https://accounts.google.com/o/oauth2/token");
  }

  /**
   * Protected no-arg constructor reserved for the JDO PersistenceCapable implementation. Do not
   * remove.
   */
  protected GoogleOAuth2ThreeLeggedFlow() {
    super();
  }

  // The following is the JDO PersistenceCapable implementation for inheritance. Do not modify
  private static final String[] jdoFieldNames;
  /**
   * Metadata handed to JDOImplHelper.registerClass; the name, type and flag arrays are empty
   * because the class adds no managed fields.
   */
  private static final Class[] jdoFieldTypes;
  private static final int jdoInheritedFieldCount;
  private static final byte[] jdoFieldFlags;
  private static final Class jdoPersistenceCapableSuperclass;


  static {
    jdoFieldNames = (__jdoFieldNamesInit());
    jdoPersistenceCapableSuperclass =
        (__jdoPersistenceCapableSuperclassInit());
    jdoFieldTypes = (__jdoFieldTypesInit());
    jdoFieldFlags = (__jdoFieldFlagsInit());
    // Taken from the parent's managed field count, so field numbers continue after the inherited
    // ones; calling that static method initializes OAuth2ThreeLeggedFlow first.
    jdoInheritedFieldCount = __jdoGetInheritedFieldCount();
    // Registration needs a sample instance, which is why the protected no-arg constructor must
    // stay.
    JDOImplHelper.registerClass(___jdo$loadClass(
        "com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow"), jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new GoogleOAuth2ThreeLeggedFlow());
  }

  public static Class ___jdo$loadClass(String className) {
    try {
      return (Class.forName(className));
    } catch (ClassNotFoundException e) {
      // NoClassDefFoundError is an Error, so it leaves the static initializer unwrapped and the
      // class fails to load.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static final String[] __jdoFieldNamesInit() {
    return (new String[]{});
  }

  private static final byte[] __jdoFieldFlagsInit() {
    return (new byte[]{});
  }

  private static final Class[] __jdoFieldTypesInit() {
    return (new Class[]{});
  }

  protected static int __jdoGetInheritedFieldCount() {
    return (OAuth2ThreeLeggedFlow.jdoGetManagedFieldCount());
  }

  private static Class __jdoPersistenceCapableSuperclassInit() {
    return (___jdo$loadClass(
        "com.google.api.client.extensions.auth.helpers.oauth2.draft10.OAuth2ThreeLeggedFlow"));
  }

  protected static int jdoGetManagedFieldCount() {
    // Adds zero because the field arrays above are empty.
    return (OAuth2ThreeLeggedFlow.jdoGetManagedFieldCount() + 0);
  }

  private Object jdoSuperClone() throws CloneNotSupportedException {
    com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow clone
            = (com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow) super.clone();
    // Clearing the flags and state manager keeps the clone from being bound to the original's
    // state manager.
    clone.jdoFlags = 0;
    clone.jdoStateManager = null;
    return (Object) clone;
  }

  protected final void jdoCopyField(
      com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow obj,
      int index) {
    super.jdoCopyField(
        (com.google.api.client.extensions.auth.helpers.oauth2.draft10.OAuth2ThreeLeggedFlow) obj,
        index);
  }

  /**
   * Both objects must share one state manager. Indices are copied from last to first, each through
   * jdoCopyField, which passes it to the parent, and an empty array returns at once. A null state
   * manager or null array throws IllegalStateException; a wrong type or mismatched manager throws
   * IllegalArgumentException.
   */
  public void jdoCopyFields(Object obj, int[] indices) {
    if (this.jdoStateManager == null) {
      throw new IllegalStateException("state manager is null");
    }
    if (indices == null) {
      throw new IllegalStateException("fieldNumbers is null");
    }
    if (obj instanceof com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow) {
      com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow other
              = (com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow) obj;
      if (this.jdoStateManager != other.jdoStateManager) {
        throw new IllegalArgumentException("state managers do not match");
      }
      int i = indices.length - 1;
      if (i >= 0) {
        this.jdoCopyField(other, indices[i]);

        while (true) {
          --i;
          if (i < 0) {
            return;
          }

          this.jdoCopyField(other, indices[i]);
        }
      } else {
        return;
      }
    } else {
      throw new IllegalArgumentException(
          "object is not an object of type com.google.api.client.googleapis.extensions.auth.helpers.oauth2.draft10.GoogleOAuth2ThreeLeggedFlow");
    }
  }

  public boolean jdoIsDetached() {
    return (false);
  }

  /**
   * Builds a fresh instance through the no-arg constructor, sets its flags to 1 and binds it to
   * sm.
   */
  public javax.jdo.spi.PersistenceCapable jdoNewInstance(
      javax.jdo.spi.StateManager sm) {
    GoogleOAuth2ThreeLeggedFlow result = new GoogleOAuth2ThreeLeggedFlow();
    result.jdoFlags = 1;
    result.jdoStateManager = (StateManager) sm;
    return result;
  }

  public javax.jdo.spi.PersistenceCapable jdoNewInstance(
      javax.jdo.spi.StateManager sm, Object obj) {
    GoogleOAuth2ThreeLeggedFlow result = new GoogleOAuth2ThreeLeggedFlow();
    result.jdoFlags = 1;
    result.jdoStateManager = (StateManager) sm;
    // Same as the one-argument form, then copies key fields from the object id.
    result.jdoCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  /**
   * Both field hooks forward every index to the parent, since all managed fields live there.
   */
  public void jdoProvideField(int index) {
    super.jdoProvideField(index);
  }

  public void jdoReplaceField(int index) {
    super.jdoReplaceField(index);
  }

}
