// Stand-in for the platform library's AbstractHorizonAdminClientFactory.
package com.vmware.vcac.authentication.admin;

import com.vmware.vcac.authentication.http.spring.oauth2.OAuth2Token;
import com.vmware.vcac.authentication.oauth.support.OAuthAccessTokenRetriever;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.SslAwareRestClientFactory;
import com.vmware.vcac.platform.rest.client.authentication.oauth2.OAuth2AccessTokenAuthentication;
import com.vmware.vcac.platform.security.support.WebssoUrlConstants;

import java.net.URI;
import java.security.cert.X509Certificate;

public abstract class AbstractHorizonAdminClientFactory {

   protected abstract String getSsoHost();

   public abstract String getSsoAdminClientId();

   public abstract String getSsoAdminClientSecret();

   protected abstract X509Certificate getSsoSSLCertificate();

   protected abstract String getDefaultTenant();

   public RestClient createSSOAdminClient(String tenant) {
      URI ssoUri = WebssoUrlConstants.horizonSsoURLBuilder(getSsoHost(), -1, tenant).build().toUri();
      SslAwareRestClientFactory factory = new SslAwareRestClientFactory(ssoUri, getSsoSSLCertificate());
      OAuth2Token token = new OAuthAccessTokenRetriever(factory)
            .getAccessTokenByClientIdAndSecret(tenant, getSsoAdminClientId(), getSsoAdminClientSecret());
      return factory.createRestClient(new OAuth2AccessTokenAuthentication(token.getAccess_token()));
   }
}
