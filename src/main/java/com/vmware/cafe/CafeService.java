package com.vmware.cafe;

import com.vmware.cafe.registration.ServiceIdentity;
import com.vmware.horizon.common.api.token.SuiteToken;
import com.vmware.vcac.authentication.oauth.support.OAuthUtils;
import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.authentication.sts.OAuth2TokenService;
import com.vmware.vcac.authentication.sts.STSAdapter;
import com.vmware.vcac.authentication.sts.STSAdapterImpl;
import com.vmware.vcac.authentication.sts.SamlTokenService;
import com.vmware.vcac.authentication.sts.TokenService;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.EndPointProtocol;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.support.WebssoUrlConstants;
import com.vmware.vim.sso.client.SamlToken;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.springframework.util.Assert;

/**
 * Base for services that talk to the SSO endpoint found through the component registry; the
 * SSO/Horizon mode is read from that endpoint on each call, never cached.
 */
public abstract class CafeService {

   /**
    * One day in milliseconds (86,400,000), used as the margin passed to the validity checks, so a
    * token with less than a day left already counts as expired.
    */
   protected static final long ONE_DAY_IN_MILISECONDS = TimeUnit.DAYS.toMillis(1);

   private final RestClientEndPointFactory restClientEndPointFactory;

   private STSAdapter stsAdapter;

   protected CafeService(RestClientEndPointFactory restClientEndPointFactory) {
      // Every registry lookup goes through this factory, so it is required at construction rather
      // than checked per call.
      Assert.notNull(restClientEndPointFactory, "'restClientEndPointFactory' must not be null.");
      this.restClientEndPointFactory = restClientEndPointFactory;
   }

   @Deprecated
   public STSAdapter getDefaultStsAdapter() {
      // Lazily built once for the default tenant and then reused; the lazy check is
      // unsynchronized, so concurrent first calls may each build an adapter.
      if (stsAdapter == null) {
         stsAdapter = getStsAdapter(getDefaultSystemTenant());
      }
      return stsAdapter;
   }

   @Deprecated
   public STSAdapter getStsAdapter(String tenantId) {
      // STS adapters exist only for SAML SSO; in Horizon (REST) mode this fails with
      // IllegalStateException.
      Assert.state(!isHorizonModeEnabled(), "Unable to perform this operation in Horizon mode!");

      return new STSAdapterImpl(WebssoUrlConstants.buildStsURL(getSsoUrl().toString(), tenantId),
                                tenantId, getSsoEndpoint().getDefaultSslCertificate());
   }

   /**
    * Creates new <code>TokenService</code> for acquiring the token this service is configured for.
    * In SSO mode, a SAML token service using the service certificate handle is created.
    * In Horizon mode, an OAuth2 token service using the service solution user and secret is created.
    *
    * @param serviceIdentity
    *           - {@link ServiceIdentity} of the service for which the token is acquired.
    * @return {@link TokenService} for acquiring token for the given service.
    */
   public TokenService<?> getTokenService(ServiceIdentity serviceIdentity) {
      Assert.notNull(serviceIdentity);

      // Horizon mode needs a solution user and secret; SSO mode needs only the certificate handle,
      // so each branch checks just its own inputs.
      if (isHorizonModeEnabled()) {
         String clientId = serviceIdentity.getSolutionUser();
         Assert.hasText(clientId, "Service solution user can't be empty!");
         String secret = serviceIdentity.getSecret();
         // An empty secret passes this check; only null is rejected.
         Assert.notNull(secret, "Service secret can't be null!");
         return new OAuth2TokenService(null, clientId, secret);
      }

      SamlTokenService tokenService = new SamlTokenService(null);
      CertificateHandle certificateHandle = serviceIdentity.getCertificateHandle();
      Assert.notNull(certificateHandle, "Service certificate handle can't be null!");
      tokenService.setSolutionUserCertificateHandle(certificateHandle);
      return tokenService;
   }

   /**
    * Checks whether the token is expired.
    *
    * @param samlToken
    *           - Token to check.
    * @return <code>true</code> if token is expired, <code>false</code> otherwise.
    * @throws IllegalArgumentException if the samlToken is null.
    */
   @Deprecated
   public boolean isTokenExpired(SamlToken samlToken) {
      // The cast routes to the Object overload; without it this method would call itself.
      return isTokenExpired((Object) samlToken);
   }

   /**
    * Checks whether the token is expired.
    *
    * @param token
    *           - Token to check.
    * @return <code>true</code> if token is expired, <code>false</code>
    *         otherwise.
    * @throws IllegalArgumentException
    *            if the token is null or unknown type.
    */
   public boolean isTokenExpired(Object token) {
      Assert.notNull(token);

      // A token counts as expired when it is not valid for at least ONE_DAY_IN_MILISECONDS more;
      // any other type is rejected.
      if (token instanceof SuiteToken) {
         return !OAuthUtils.isValid((SuiteToken)token, ONE_DAY_IN_MILISECONDS);
      } else if (token instanceof SamlToken){
         return !SsoUtils.isValid((SamlToken)token, ONE_DAY_IN_MILISECONDS);
      } else {
         throw new IllegalArgumentException("Unknown token type '" + token.getClass().getSimpleName() + "'!");
      }
   }

   protected URL getSsoUrl() {
      return getSsoEndpoint().getUrl();
   }

   public EndPoint getSsoEndpoint() {
      // The SSO endpoint is looked up without authentication, since it is needed before any
      // credentials exist.
      return  restClientEndPointFactory.getEndPointService(NoAuthenticationRequired.INSTANCE).getSsoEndPoint();
   }

   /**
    * Retrieves default system tenant.
    */
   public String getDefaultSystemTenant() {
      // Falls back to "vsphere.local" when the endpoint has no DEFAULT_TENANT attribute.
      return getSsoEndpoint().getAttributeValue("DEFAULT_TENANT",
                                                "vsphere.local");
   }

   public RestClientEndPointFactory getRestClientEndPointFactory() {
      return restClientEndPointFactory;
   }

   protected boolean isHorizonModeEnabled() {
      // Horizon mode means the SSO endpoint type uses the REST protocol; any other protocol is
      // treated as SAML SSO.
      return EndPointProtocol.REST.equals(getSsoEndpoint().getEndPointType().getProtocol());
   }
}
