// Stand-in for the platform library's OAuth2TokenService.
package com.vmware.vcac.authentication.sts;

import com.vmware.vcac.authentication.http.spring.oauth2.OAuth2Token;
import com.vmware.vcac.platform.rest.client.RestClientFactory;

public class OAuth2TokenService implements TokenService<OAuth2Token> {

   private final RestClientFactory restClientFactory;

   private final String clientId;

   private final String secret;

   public OAuth2TokenService(RestClientFactory restClientFactory, String clientId, String secret) {
      this.restClientFactory = restClientFactory;
      this.clientId = clientId;
      this.secret = secret;
   }
}
