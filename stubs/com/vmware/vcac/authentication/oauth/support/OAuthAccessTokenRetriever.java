// Stand-in for the platform library's OAuthAccessTokenRetriever.
package com.vmware.vcac.authentication.oauth.support;

import com.vmware.vcac.authentication.http.spring.oauth2.OAuth2Token;
import com.vmware.vcac.authentication.sts.AuthenticationFailedException;
import com.vmware.vcac.platform.rest.client.RestClientFactory;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.HttpClientErrorException;

public class OAuthAccessTokenRetriever {

   private final RestClientFactory restClientFactory;

   public OAuthAccessTokenRetriever(RestClientFactory restClientFactory) {
      this.restClientFactory = restClientFactory;
   }

   public OAuth2Token getAccessTokenByUserNameAndPassword(String tenant, String username, String password,
                                                          String clientId, String secret) {
      return requestToken(tenant, OAuth2GrantType.password, clientId, secret, username, password);
   }

   public OAuth2Token getAccessTokenByClientIdAndSecret(String tenant, String clientId, String secret) {
      return requestToken(tenant, OAuth2GrantType.client_credentials, clientId, secret, null, null);
   }

   private OAuth2Token requestToken(String tenant, OAuth2GrantType grantType, String clientId, String secret,
                                    String username, String password) {
      Map<String, String> request = new HashMap<>();
      request.put("grant_type", grantType.getValue());
      request.put("client_id", clientId);
      request.put("client_secret", secret);
      request.put("username", username);
      request.put("password", password);
      try {
         return restClientFactory.createRestClient(NoAuthenticationRequired.INSTANCE)
               .post("/token", request, OAuth2Token.class);
      } catch (HttpClientErrorException.Unauthorized e) {
         throw new AuthenticationFailedException("OAuth2 token refused for tenant " + tenant, e);
      }
   }
}
