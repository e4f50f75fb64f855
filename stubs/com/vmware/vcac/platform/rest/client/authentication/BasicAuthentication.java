// Stand-in helper of the platform library: HTTP Basic credentials for the admin facades.
package com.vmware.vcac.platform.rest.client.authentication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicAuthentication implements Authentication {

   private final String header;

   public BasicAuthentication(String user, String password) {
      this.header = "Basic " + Base64.getEncoder()
            .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
   }

   @Override
   public boolean isValid() {
      return true;
   }

   @Override
   public String getAuthorizationHeader() {
      return header;
   }
}
