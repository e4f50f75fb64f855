// Stand-in for the platform library's OAuth2Token DTO.
package com.vmware.vcac.authentication.http.spring.oauth2;

public class OAuth2Token {

   private String access_token;

   private long expires_in;

   public String getAccess_token() {
      return access_token;
   }
}
