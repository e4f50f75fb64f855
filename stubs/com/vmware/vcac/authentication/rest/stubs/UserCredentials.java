// Stand-in for the platform library's UserCredentials DTO.
package com.vmware.vcac.authentication.rest.stubs;

public class UserCredentials {

   private String tenant;

   private String username;

   private String password;

   public void setTenant(String tenant) {
      this.tenant = tenant;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public void setPassword(String password) {
      this.password = password;
   }
}
