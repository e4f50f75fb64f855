// Stand-in for the platform library's SsoUtils.
package com.vmware.vcac.authentication.saml.support;

import com.vmware.vim.sso.client.SamlToken;

public final class SsoUtils {

   private SsoUtils() {
   }

   public static boolean isValid(SamlToken token, long marginMs) {
      return token.getExpirationTime().getTime() - marginMs > System.currentTimeMillis();
   }
}
