// Stand-in for the platform library's SsoAuthentication.
package com.vmware.vcac.authentication.sso.client;

import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

public class SsoAuthentication implements Authentication {

   private final SamlToken token;

   public SsoAuthentication(SamlToken token, PrivateKey privateKey) {
      this.token = token;
   }

   @Override
   public boolean isValid() {
      return SsoUtils.isValid(token, 0);
   }

   @Override
   public String getAuthorizationHeader() {
      return "Bearer " + token.getId();
   }
}
