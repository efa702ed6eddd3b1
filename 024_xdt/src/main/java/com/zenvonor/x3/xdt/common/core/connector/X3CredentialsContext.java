package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Class providing credentials required by the connector to be authenticated to
 * the Runtime in the context of a remote X3 session-based service processing
 */
public class X3CredentialsContext extends AbstractCredentialsContext {


   // -----------------------------------------------------------------------------------------------------------------
   // CONSTRUCTOR
   // -----------------------------------------------------------------------------------------------------------------


   /**
    * Constructor
    * @param ep End-point of the connection, used to extract the target url
    * @param cred Authentication credentials
    * @param target Target object to which these credentials belong
    */
   public X3CredentialsContext(final Endpoint ep, final Credentials cred, final Object target) {

      // The endpoint is kept by the parent and later supplies the target URL and secure node path.
      super(ep, cred, target);
   }


   // -----------------------------------------------------------------------------------------------------------------
   // Overrides
   // -----------------------------------------------------------------------------------------------------------------


   @Override
   public String getHost() {
      // Returns the endpoint's target URL, not just a host name.
      return this.endpoint.getTargetUrl();
   }


   @Override
   public String getSecureNodePath() {
      return this.endpoint.getSecureNodePath();
   }
}
