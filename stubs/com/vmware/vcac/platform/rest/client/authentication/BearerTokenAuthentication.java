// Stand-in for the platform library's BearerTokenAuthentication.
package com.vmware.vcac.platform.rest.client.authentication;

import java.util.Date;

public class BearerTokenAuthentication implements Authentication {

   private final String id;

   private final Date expires;

   public BearerTokenAuthentication(String id, Date expires, String tenant) {
      this.id = id;
      this.expires = expires;
   }

   @Override
   public boolean isValid() {
      return expires.after(new Date());
   }

   @Override
   public String getAuthorizationHeader() {
      return "Bearer " + id;
   }
}
