// Stand-in for the platform library's OAuth2AccessTokenAuthentication.
package com.vmware.vcac.platform.rest.client.authentication.oauth2;

import com.vmware.horizon.common.api.token.SuiteToken;
import com.vmware.vcac.authentication.oauth.support.OAuthUtils;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;

public class OAuth2AccessTokenAuthentication implements Authentication {

   private final String accessToken;

   public OAuth2AccessTokenAuthentication(String accessToken) {
      this.accessToken = accessToken;
   }

   @Override
   public boolean isValid() {
      try {
         return OAuthUtils.isValid(new SuiteToken(accessToken), 0);
      } catch (IllegalArgumentException e) {
         return false;
      }
   }

   @Override
   public String getAuthorizationHeader() {
      return "Bearer " + accessToken;
   }
}
