/*
 * Authenticates a user and keeps the result for building REST clients to other services. The SSO
 * endpoint's protocol, checked through isHorizonModeEnabled, picks the path: SAML holder-of-key
 * tokens in SSO mode, OAuth2 access tokens in Horizon mode, or a bearer token from the identity
 * token service in either mode. Every successful authenticate call overwrites the shared
 * authentication field. The rest-client getters read that field through getUserAuthentication, so
 * one of the authenticate methods must succeed before any of them is called.
 */
package com.vmware.cafe.consumer;

import com.vmware.cafe.CafeService;
import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.vcac.authentication.http.SamlAuthenticationException;
import com.vmware.vcac.authentication.http.idp.IdpMetadataSettingRetriever;
import com.vmware.vcac.authentication.http.spring.oauth2.OAuth2Token;
import com.vmware.vcac.authentication.oauth.support.OAuthAccessTokenRetriever;
import com.vmware.vcac.authentication.rest.stubs.UserCredentials;
import com.vmware.vcac.authentication.rest.stubs.UserTokenResource;
import com.vmware.vcac.authentication.sso.client.SsoAuthentication;
import com.vmware.vcac.authentication.sts.STSAdapter;
import com.vmware.vcac.authentication.sts.SsoEndpoint;
import com.vmware.vcac.componentregistry.rest.stubs.Attribute;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceType;
import com.vmware.vcac.core.componentregistry.rest.client.IdpMetadataSettingRetrieverImpl;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.RestClientFactory;
import com.vmware.vcac.platform.rest.client.SslAwareRestClientFactory;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.BearerTokenAuthentication;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.rest.client.authentication.oauth2.OAuth2AccessTokenAuthentication;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.CertificateUtil;
import com.vmware.vcac.platform.security.ICertificateStore;
import com.vmware.vcac.platform.security.InMemoryCertificateStore;
import com.vmware.vcac.platform.security.SslCertificateTrust;
import com.vmware.vcac.platform.security.support.WebssoUrlConstants;
import com.vmware.vcac.platform.service.config.ComponentRegistryConnectionInfoConsumerImpl;
import com.vmware.vcac.platform.util.ArrayUtil;
import com.vmware.vcac.platform.util.StringUtil;
import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SamlTokenFactory;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.springframework.http.MediaType;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class ConsumerService extends CafeService {

   /**
    * Passed to parseToken as the allowed clock skew, so an imported token's validity window is
    * stretched by 60 seconds on each side.
    */
   private static final int CLOCK_TOLERANCE_SEC = 60;

   /**
    * Joined to a service type id to form its endpoint type; for example, service type id "catalog"
    * gives "catalog.api".
    */
   private static final String DEFAULT_ENDPOINT_TYPE_SUFFIX = "api";

   /**
    * Kept in days and converted to seconds only in createHokTokenSpec: 90 days becomes 7,776,000
    * seconds.
    */
   private static final long DEFAULT_TOKEN_LIFETIME = 90; // 90 days

   /**
    * Clock tolerance in seconds used when parsing tokens.
    */
   private final int clockToleranceSec = CLOCK_TOLERANCE_SEC;

   /**
    * Token lifetime in days.
    */
   private final long tokenLifetime = DEFAULT_TOKEN_LIFETIME;

   /**
    * Holds both the generated certificates and the ones imported in authenticateWithHokToken,
    * keyed by username, for the lifetime of this instance.
    */
   private final ICertificateStore certificateStore = new InMemoryCertificateStore();

   /**
    * The most recent successful authentication from any method; null until the first succeeds.
    */
   private Authentication authentication;

   /**
    * Assigned only by the SAML password flow; authenticateWithHokToken leaves it unchanged,
    * because its certificate parameter shadows this field.
    */
   private CertificateHandle userCertificate;

   public ConsumerService(String baseVcacUrl, SslCertificateTrust sslCertificateTrust) {
      // Builds the endpoint factory from the base URL and the SSL trust settings, then hands it to
      // the other constructor.
      this(new RestClientEndPointFactory(new ComponentRegistryConnectionInfoConsumerImpl(baseVcacUrl, sslCertificateTrust)));
   }

   public ConsumerService(RestClientEndPointFactory restClientEndPointFactory) {
      // The superclass rejects a null factory with an IllegalArgumentException.
      super(restClientEndPointFactory);
   }

   /**
    * Authenticates against the given default tenant.
    *
    * @param username
    *           - username in the form {@code user@domain}.
    * @param password
    *           - password of the user.
    * @return {@link Authentication} information for the user for subsequent calls.
    */
   public Authentication authenticate(String username, String password) {
      // Horizon mode goes through the three-argument overload to the OAuth2 flow; otherwise a
      // holder-of-key token spec with the default 90-day lifetime is requested.
      if (isHorizonModeEnabled()) {
         return authenticate(getDefaultSystemTenant(), username, password);
      }
      return authenticate(getDefaultSystemTenant(), username, password, createHokTokenSpec());
   }

   /**
    * Authenticates against the given tenant.
    *
    * @param tenant
    *           - tenant to authenticate against.
    * @param username
    *           - username in the form {@code user@domain}.
    * @param password
    *           - password of the user.
    * @return {@link Authentication} information for the user for subsequent calls.
    */
   public Authentication authenticate(String tenant, String username, String password) {
      if (isHorizonModeEnabled()) {
         // Throws IllegalStateException if the SSO endpoint has no non-empty CAFE_CLI_OWNER
         // attribute.
         String cafeCliClientId = getCafeCliClientId();
         // The secret is null here, which the five-argument overload allows because it does not
         // check the secret.
         return authenticate(tenant, username, password, cafeCliClientId, null);
      }
      return authenticate(tenant, username, password, createHokTokenSpec());
   }

   /**
    * Authenticates against the default tenant.
    *
    * @param username
    *           - username in the form {@code user@domain}.
    * @param password
    *           - password of the user.
    * @return {@link Authentication} information for the user in the form of Bearer token for subsequent calls.
    */
   public Authentication authenticateBearer(String username, String password) {
      return authenticateBearer(getDefaultSystemTenant(), username, password);
   }

   /**
    * Authenticates against the given tenant.
    *
    * @param tenant
    *           - tenant to authenticate against.
    * @param username
    *           - username in the form {@code user@domain}.
    * @param password
    *           - password of the user.
    * @return {@link Authentication} information for the user in the form of Bearer token for subsequent calls.
    */
   public Authentication authenticateBearer(String tenant, String username, String password) {
      // Assert.hasText throws IllegalArgumentException for null, empty or whitespace-only values.
      Assert.hasText(tenant, "'tenant' must not be empty.");
      Assert.hasText(username, "'username' must not be empty.");
      Assert.hasText(password, "'password' must not be empty.");

      UserCredentials userCredentials = new UserCredentials();
      userCredentials.setTenant(tenant);
      userCredentials.setUsername(username);
      userCredentials.setPassword(password);

      // No authentication is attached because the credentials travel in the request body.
      RestClient restClient = getRestClientEndPointFactory()
                                 .createRestClient(NoAuthenticationRequired.INSTANCE,
                                                   getIdentityTokenServiceEndPoint());
      // The credentials are sent as a JSON body.
      restClient.setMediaType(MediaType.APPLICATION_JSON);
      // Posts to the endpoint's own URL; unlike the other flows, this one has no mode check and
      // works in SSO and Horizon mode alike.
      UserTokenResource userTokenResource = restClient.post("", userCredentials, UserTokenResource.class);

      // The returned id, expiry and tenant become the bearer token that later requests carry.
      authentication = new BearerTokenAuthentication(userTokenResource.getId(),
                                                     userTokenResource.getExpires(),
                                                     userTokenResource.getTenant());

      return authentication;
   }

   /**
    * Authenticates against the given tenant.
    *
    * @param tenant
    *           - tenant to authenticate against.
    * @param username
    *           - username in the form {@code user@domain}.
    * @param password
    *           - password of the user.
    * @param tokenSpec
    *           - specification of the token being acquired.
    * @return {@link Authentication} information for the user for subsequent calls.
    */
   @Deprecated
   public Authentication authenticate(String tenant, String username, String password, TokenSpec tokenSpec) {
      Assert.hasText(tenant, "'tenant' must not be empty.");
      Assert.hasText(username, "'username' must not be empty.");
      Assert.hasText(password, "'password' must not be empty.");
      Assert.notNull(tokenSpec, "'tokenSpec' must not be null.");
      // Assert.state throws IllegalStateException, so this path fails in Horizon mode even when
      // the arguments are valid.
      Assert.state(!isHorizonModeEnabled(), "Unable to authenticate with this method in Horizon mode!");

      // A new certificate is generated on every call and stored under the username; its private
      // key is what binds the holder-of-key token to this client.
      userCertificate = CertificateUtil.generateCertificate(username, certificateStore);

      // A new STS adapter is created for each call, using the tenant's STS URL and the SSO
      // endpoint's SSL certificate.
      STSAdapter stsAdapter = getStsAdapter(tenant);

      SamlToken samlToken = stsAdapter.acquireHokToken(username, password, userCertificate, tokenSpec);
      // The token is paired with the matching private key so that requests can prove possession of
      // the certificate.
      authentication = new SsoAuthentication(samlToken, userCertificate.getPrivateKey());

      return authentication;
   }

   @Deprecated
   public Authentication authenticate(String username, String password, TokenSpec tokenSpec) {
      return authenticate(getDefaultSystemTenant(), username, password, tokenSpec);
   }

   @Deprecated
   public Authentication authenticateWithHokToken(String tenant, String username, String tokenXml, X509Certificate userCertificate,
                                                  PrivateKey privKey) {
      Assert.hasText(tenant, "'tenant' must not be empty.");
      Assert.hasText(username, "'username' must not be empty.");
      Assert.hasText(tokenXml, "'tokenXml' must not be empty.");
      Assert.state(!isHorizonModeEnabled(), "Unable to authenticate with this method in Horizon mode!");

      // Stores the caller's certificate and key in the in-memory store under the username.
      certificateStore.importCertificate(username, userCertificate, privKey);

      // The tenant's IdP configuration supplies the signing certificate used to verify the
      // imported token's signature.
      IdpMetadataSettingRetriever retriever = new IdpMetadataSettingRetrieverImpl(this.getRestClientEndPointFactory());
      @SuppressWarnings("deprecation")
      IDPConfiguration idpConfig = retriever.getIdPConfiguration(tenant);
      X509Certificate[] certs = ArrayUtil.asArray(idpConfig.getSigningCertificate());
      SamlTokenFactory factory = new DefaultTokenFactory();

      try {
         // Parsing checks the token's signature against the IdP certificate and its validity
         // period, allowing clockToleranceSec of skew.
         SamlToken importedToken = factory.parseToken(tokenXml, certs, this.clockToleranceSec);
         authentication = new SsoAuthentication(importedToken, privKey);

         return authentication;
      } catch (InvalidTokenException e) {
         // Any invalid or expired token is rethrown as SamlAuthenticationException with the
         // original exception as its cause.
         throw new SamlAuthenticationException("Invalid saml token. May have expired. Please login again", e);
      }
   }

   @Deprecated
   public Authentication authenticateWithHokToken(String username, String tokenXml, X509Certificate userCertificate,
                                                  PrivateKey privKey) {
      return authenticateWithHokToken(getDefaultSystemTenant(), username, tokenXml, userCertificate, privKey);
   }

   @Deprecated
   private TokenSpec createHokTokenSpec() {
      // Requests a renewable, delegable token whose lifetime is tokenLifetime days converted to
      // seconds.
      return new TokenSpec.Builder(TimeUnit.DAYS.toSeconds(this.tokenLifetime)).renewable(true)
            .delegationSpec(new TokenSpec.DelegationSpec(true, null)).createTokenSpec();
   }

   public Authentication authenticate(String tenant, String username, String password, String clientId, String secret) {
      Assert.hasText(tenant, "'tenant' must not be empty.");
      Assert.hasText(username, "'username' must not be empty.");
      Assert.hasText(password, "'password' must not be empty.");
      Assert.hasText(clientId, "'clientId' must not be empty.");
      // This is the reverse of the SAML methods: it fails with IllegalStateException unless
      // Horizon mode is on.
      Assert.state(isHorizonModeEnabled(), "Unable to authenticate with this method in SSO mode!");

      // A new retriever is built for each call, aimed at the tenant-specific Horizon SSO URL.
      OAuthAccessTokenRetriever accessTokenRetriever = getOAuthAccessTokenRetriever(tenant);

      OAuth2Token oAuth2Token = accessTokenRetriever.getAccessTokenByUserNameAndPassword(tenant,
                                                                                         username,
                                                                                         password,
                                                                                         clientId,
                                                                                         secret);

      // Only the access-token string is kept; nothing else in the OAuth2 response is stored.
      authentication = new OAuth2AccessTokenAuthentication(oAuth2Token.getAccess_token());

      return authentication;
   }

   public Authentication authenticate(String username, String password, String clientId, String secret) {
      return authenticate(getDefaultSystemTenant(), username, password, clientId, secret);
   }

   /**
    * The secret is not checked and is passed to the retriever as given, null included.
    */
   public Authentication authenticateWithClientCredentials(String tenant, String clientId, String secret) {
      Assert.hasText(tenant, "'tenant' must not be empty.");
      Assert.hasText(clientId, "'clientId' must not be empty.");
      Assert.state(isHorizonModeEnabled(), "Unable to authenticate with this method in SSO mode!");

      OAuthAccessTokenRetriever accessTokenRetriever = getOAuthAccessTokenRetriever(tenant);

      OAuth2Token oAuth2Token = accessTokenRetriever.getAccessTokenByClientIdAndSecret(tenant,
                                                                                         clientId,
                                                                                         secret);

      authentication = new OAuth2AccessTokenAuthentication(oAuth2Token.getAccess_token());

      return authentication;
   }

   public Authentication authenticateWithClientCredentials(String clientId, String secret) {
      return authenticateWithClientCredentials(getDefaultSystemTenant(), clientId, secret);
   }

   public Authentication authenticateWithToken(String  tokenString) {
      // The token string is not checked or parsed; whether it is usable shows only through the
      // authentication's isValid.
      Assert.state(isHorizonModeEnabled(), "Unable to authenticate with this method in SSO mode!");
      authentication = new OAuth2AccessTokenAuthentication(tokenString);

      return authentication;
   }

   private OAuthAccessTokenRetriever getOAuthAccessTokenRetriever(String tenant) {
      // Host, port and SSL certificate come from the registered SSO endpoint.
      SsoEndpoint ssoEndpoint = getRestClientEndPointFactory().getSsoEndPointWhenAvailable();
      // For example, host h, port p and tenant t produce the tenant-specific Horizon SSO URI for
      // that host and port.
      URI ssoUri = WebssoUrlConstants.horizonSsoURLBuilder(ssoEndpoint.host, ssoEndpoint.port, tenant).build().toUri();
      // The factory trusts the SSO endpoint's SSL certificate when connecting to that URI.
      RestClientFactory rcf = new SslAwareRestClientFactory(ssoUri, ssoEndpoint.sslCertificate);
      return new OAuthAccessTokenRetriever(rcf);
   }

   /**
    * Retrieves a valid user authentication object.
    *
    * @throws IllegalStateException
    *            if authentication was not provided or authentication session is expired.
    */
   public Authentication getUserAuthentication() {

      // The null check has to come before isValid, which would otherwise be called on a missing
      // authentication.
      if (authentication == null) {
         throw new IllegalStateException("Authentication not provided. " +
                  "Refer to ConsumerService.authenticate(tenant, username, password) to authenticate.");
      }
      // Validity is checked again on every call, so an authentication that was valid earlier can
      // fail here once it expires.
      if (!authentication.isValid()) {
         throw new IllegalStateException("Authentication session expired.");
      }

      return authentication;
   }

   public CertificateHandle getUserCertificate() {
      return userCertificate;
   }

   /**
    * Unlike getUserAuthentication, this never throws; it returns false for both a missing and an
    * expired authentication.
    */
   public boolean isAuthenticated() {
      return (authentication != null && authentication.isValid());
   }

   public RestClient getRestClientByEndPointType(final RegistryCatalog registryCatalog) {
      // Uses the catalog's default endpoint type id as the endpoint type.
      return getRestClientByEndPointType(registryCatalog.getDefaultEndPointTypeId());
   }

   public RestClient getRestClientByEndPointType(String endPointType) {
      // Throws IllegalStateException from getUserAuthentication if there is no valid
      // authentication.
      return getRestClientEndPointFactory().getDefaultRestClientByEndPointType(
               endPointType,
               getUserAuthentication());
   }

   public RestClient getDefaultRestClientForService(String serviceName) {
      // The component registry client is itself authenticated with the user's credentials, so the
      // service lookup needs a valid login.
      RestClient crClient = getRestClientEndPointFactory().getComponentRegistryRestClient(
               getUserAuthentication());
      ServiceLookup serviceLookup = new ServiceLookup(crClient);
      // Resolves the name to exactly one service type, then asks the registry for that type's
      // default service.
      ServiceType serviceType = getServiceType(serviceLookup, serviceName);
      ServiceInfo serviceInfo = serviceLookup.getDefaultServiceForServiceType(serviceType.getServiceTypeId());

      // The client targets the endpoint type formed from the service type id plus
      // DEFAULT_ENDPOINT_TYPE_SUFFIX; getUserAuthentication is checked again here.
      return getRestClientEndPointFactory().getDefaultRestClientByEndPointType(
            getDefaultEndpointTypeForService(serviceInfo),
            getUserAuthentication());
   }

   private ServiceType getServiceType(ServiceLookup serviceLookup, String serviceName) {
      // A page size of 2 is enough to tell a unique match from an ambiguous one without fetching
      // every match.
      PageOdataRequest pageRequest = PageOdataRequest.page(1, 2,
            OdataQuery.query().addFilter(FilterParam.equal("name", FilterParam.string(serviceName))));
      Collection<ServiceType> serviceTypes = serviceLookup.getAllServiceTypes(pageRequest);

      // No match for the exact name is reported as an unknown service.
      if (serviceTypes.isEmpty()) {
         throw new RuntimeException("Unknown service : " + serviceName);
      }

      // Two results mean the name is ambiguous, so neither is chosen.
      if (serviceTypes.size() > 1) {
         throw new RuntimeException(
               "Found more than one service type for the service name : " + serviceName +
               ". Please specify the exact service name.");
      }

      // Reached only when exactly one service type matched.
      return serviceTypes.iterator().next();
   }

   /**
    * The endpoint lookup needs no authentication, so authenticateBearer can call this before any
    * login.
    */
   public EndPoint getIdentityTokenServiceEndPoint() {
      return getRestClientEndPointFactory()
               .getEndPointService(NoAuthenticationRequired.INSTANCE)
               .getIdentityTokenServiceEndPoint();
   }

   private String getDefaultEndpointTypeForService(ServiceInfo serviceInfo) {
      ServiceType serviceType = serviceInfo.getServiceType();
      // With the pattern "{0}.{1}", a service type id "catalog" gives "catalog.api".
      return StringUtil.substitute("{0}.{1}",
              serviceType.getServiceTypeId(), DEFAULT_ENDPOINT_TYPE_SUFFIX);
   }

   /**
    * Retrieve the CAFE client ID from the SSO endpoint attributes.
    *
    * @throws IllegalStateException
    *          if no value for client id is found.
    * */
   private String getCafeCliClientId() {
      EndPoint ssoEndPoint = getSsoEndpoint();
      Attribute cafeCliClientAttribute = ssoEndPoint.getAttribute("CAFE_CLI_OWNER");
      // A missing attribute and an empty value are treated the same way.
      if ((cafeCliClientAttribute == null) || StringUtils.isEmpty(cafeCliClientAttribute.getValue())) {
         throw new IllegalStateException("Cannot retrieve the Cafe CLI client.");
      }
      return cafeCliClientAttribute.getValue();
   }
}
