// Stand-in for the platform library's OAuthUtils.
package com.vmware.vcac.authentication.oauth.support;

import com.vmware.horizon.common.api.token.SuiteToken;

public final class OAuthUtils {

   private OAuthUtils() {
   }

   public static boolean isValid(SuiteToken token, long marginMs) {
      return token.getExpiresMillis() - marginMs > System.currentTimeMillis();
   }
}
