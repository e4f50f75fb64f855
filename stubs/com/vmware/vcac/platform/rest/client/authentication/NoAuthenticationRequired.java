// Stand-in for the platform library's NoAuthenticationRequired.
package com.vmware.vcac.platform.rest.client.authentication;

public enum NoAuthenticationRequired implements Authentication {
   INSTANCE;

   @Override
   public boolean isValid() {
      return true;
   }

   @Override
   public String getAuthorizationHeader() {
      return null;
   }
}
