// Stand-in for the platform library's OAuth2GrantType.
package com.vmware.vcac.authentication.oauth.support;

public enum OAuth2GrantType {
   client_credentials("client_credentials"),
   password("password"),
   jwt_bearer("urn:ietf:params:oauth:grant-type:jwt-bearer");

   private final String value;

   OAuth2GrantType(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }
}
