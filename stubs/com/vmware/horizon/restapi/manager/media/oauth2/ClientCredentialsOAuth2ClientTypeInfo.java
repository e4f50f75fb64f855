// Stand-in for Horizon's ClientCredentialsOAuth2ClientTypeInfo DTO.
package com.vmware.horizon.restapi.manager.media.oauth2;

public class ClientCredentialsOAuth2ClientTypeInfo {

   private final String clientId;

   private final String name;

   private String scope;

   private String authGrantTypes;

   private String secret;

   public ClientCredentialsOAuth2ClientTypeInfo(String clientId, String name) {
      this.clientId = clientId;
      this.name = name;
   }

   public void setScope(String scope) {
      this.scope = scope;
   }

   public void setAuthGrantTypes(String authGrantTypes) {
      this.authGrantTypes = authGrantTypes;
   }

   public void setSecret(String secret) {
      this.secret = secret;
   }
}
