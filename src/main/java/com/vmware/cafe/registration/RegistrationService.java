/*
 * Registers a service with the platform: as an SSO client or solution user, in the component
 * registry, with authorization configs and as a plugin. The SSO operations and getAuthentication()
 * branch on isHorizonModeEnabled(). When it is on, they work through an OAuth2 client managed by a
 * Horizon admin facade, with authentication cached in the inner factory. Otherwise they use the
 * deprecated SSO admin facade and a holder-of-key SAML token cached in solutionHoKToken. Registry,
 * authorization and plugin calls get REST clients from the inherited endpoint factory using
 * getAuthentication(), so they follow the same mode switch.
 */
package com.vmware.cafe.registration;

import com.vmware.cafe.CafeService;
import com.vmware.horizon.restapi.manager.media.oauth2.ClientCredentialsOAuth2ClientTypeInfo;
import com.vmware.vcac.authentication.admin.AbstractHorizonAdminClientFactory;
import com.vmware.vcac.authentication.admin.HorizonSsoAdminFacade;
import com.vmware.vcac.authentication.admin.HorizonSsoAdminFacadeImpl;
import com.vmware.vcac.authentication.admin.SsoAdminClientFactory;
import com.vmware.vcac.authentication.admin.SsoAdminClientFactoryImpl;
import com.vmware.vcac.authentication.admin.SsoAdminFacade;
import com.vmware.vcac.authentication.oauth.support.OAuth2GrantType;
import com.vmware.vcac.authentication.sso.client.SsoAuthentication;
import com.vmware.vcac.authentication.sts.AuthenticationFailedException;
import com.vmware.vcac.authorization.config.AuthorizationConfigurer;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.core.componentregistry.rest.client.ServiceSpecFactory;
import com.vmware.vcac.core.componentregistry.rest.client.service.Registry;
import com.vmware.vcac.extensibility.rest.client.registry.PluginRegistration;
import com.vmware.vcac.extensibility.rest.client.service.PluginService;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.support.RetriableOperation;
import com.vmware.vim.sso.client.SamlToken;

import java.io.File;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.commons.lang.Validate;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class RegistrationService extends CafeService {

   /**
    * Supplies the solution user name, secret, service name and certificate handle to every
    * registration path and to the inner factory.
    */
   private final ServiceIdentity serviceIdentity;

   private final AuthorizationConfigurer configurer;

   /**
    * Filled lazily by getSolutionProviderAuthentication and reused until it is null or
    * isTokenExpired reports it expired.
    */
   private SamlToken solutionHoKToken;

   /**
    * Created once per service, so the Authentication it caches is shared by every
    * getAuthentication() call and every Horizon facade built here.
    */
   private final RegistrationHorizonAdminClientFactory horizonFactory;
   
   public RegistrationService(ServiceIdentity serviceIdentity,
         RestClientEndPointFactory restClientEndPointFactory) {
      super(restClientEndPointFactory);
      this.serviceIdentity = serviceIdentity;
      this.configurer = new AuthorizationConfigurer();
      this.horizonFactory = new RegistrationHorizonAdminClientFactory();
   }

   /**
    * Registers service as solution provider to SSO service
    * This will register a dedicated solution user for your service.
    * This service will be able to request SAML tokens for this solution user,
    * among others.
    *
    * @param ssoAdminUsername
    * @param ssoAdminPassword
    * @return true if registered, false if service was already registered
    */
   public boolean registerSsoSolutionProvider(String ssoAdminUsername,
         String ssoAdminPassword){
      // In this mode, registering means creating an OAuth2 client whose id is the solution user
      // name. If that client already exists in the default system tenant, the method returns false
      // and changes nothing.
      if (isHorizonModeEnabled()) {
         final String clientId = serviceIdentity.getSolutionUser();
         final HorizonSsoAdminFacade facade = getHorizonAdminFacade(ssoAdminUsername, ssoAdminPassword);
         if (facade.existsOAuth2Client(getDefaultSystemTenant(), clientId)) {
            return false;
         }
         ClientCredentialsOAuth2ClientTypeInfo oauth2Client = 
               new ClientCredentialsOAuth2ClientTypeInfo(clientId, clientId);
         oauth2Client.setScope("user");
         // Joins the three grant type values in the order client_credentials, password,
         // jwt_bearer, separated by single spaces.
         oauth2Client.setAuthGrantTypes(StringUtils.collectionToDelimitedString(
               Arrays.asList(new String[] {
                     OAuth2GrantType.client_credentials.getValue(),
                     OAuth2GrantType.password.getValue(),
                     OAuth2GrantType.jwt_bearer.getValue()
                     }), " "));
         // With an identity from the deprecated constructor, this is the random UUID generated
         // when the identity was built, so it differs for each ServiceIdentity instance.
         oauth2Client.setSecret(serviceIdentity.getSecret());
         facade.createOAuth2Client(getDefaultSystemTenant(), oauth2Client);
         return true;         
      }
      else {
         // This path needs an identity with a certificate handle; the secret-only constructor sets
         // the handle to null. The boolean from registerSolutionUser is returned unchanged.
         final String description = String.format("Solution user, used by service %s.", serviceIdentity.getServiceName());
         return getSsoAdminFacade().registerSolutionUser(getDefaultSystemTenant(),
               serviceIdentity.getCertificateHandle().getCertificate(),
               serviceIdentity.getSolutionUser(), description, ssoAdminUsername, ssoAdminPassword);
      }
   }
   
   /**
    * Registers a particular service in the service registry based on the notion
    * of service specifications (ServiceSpec).
    * Service spec is a way to specify in advance all the data required for a service to create
    * its ServiceInfo DTO file.
    *
    * @param serviceSpecFactory - an instance of a factory, capable of generating the servicespec
    * @return uuid of the service registration data in the central registry.
    */
   public String registerServiceInComponentRegistry(ServiceSpecFactory serviceSpecFactory){
      // The registry client is authenticated with getAuthentication(), so the mode decides the
      // credential type; the returned uuid is whatever register returns.
      Registry registry = getRestClientEndPointFactory().getRegistryService(getAuthentication());
      return registry.register(serviceSpecFactory.buildServiceInfo());
   }
   
   /**
    * Persist service information to the central registry. After calling this method the node's
    * information will be updated on the central registry.
    * 
    * @param serviceInfo DTO of the registered service
    */
   public void createOrUpdateRegistrationInComponentRegistry(ServiceInfo serviceInfo){
      // Both checks throw IllegalArgumentException before any remote call is made; the id assigned
      // at registration must be present for an update.
      Assert.notNull(serviceInfo, "serviceInfo must not be null.");
      Assert.notNull(serviceInfo.getId(), "ServiceInfo.getId() (UUID) must not be null.");
      Registry registry = getRestClientEndPointFactory().getRegistryService(getAuthentication());
      registry.updateService(serviceInfo);
   }
   
   public void registerServiceSpecificAuthorizations(File... authorizationFiles) {
      // A null array or a null element throws IllegalArgumentException; an empty array passes both
      // checks and the method then does nothing.
      Validate.notNull(authorizationFiles);
      Validate.noNullElements(authorizationFiles);

      if (authorizationFiles.length > 0) {
         // The configurer is a shared field, so each call replaces the file list before importing;
         // the list must be set before importAuthorizationConfig runs.
         configurer.setAuthorizationConfigsFiles(Arrays.asList(authorizationFiles));
         RestClient authorizationServiceClient = getRestClientEndPointFactory()
               .getDefaultRestClientByEndPointType(
                     RegistryCatalog.AUTHORIZATION_SERVICE
                           .getDefaultEndPointTypeId(),
                     getAuthentication());
         configurer.importAuthorizationConfig(authorizationServiceClient);
      }
   }

   /**
    * Any exception from registration is rethrown as a RuntimeException whose message names the
    * plugin id and the original error message.
    */
   public void registerPlugin(String pluginId) {

      PluginRegistration pluginLoader = new PluginRegistration(pluginId);
      
      //Get the PluginService End Point then create Plugin Service
      RestClient restClient = getRestClientEndPointFactory()
            .getDefaultRestClientByEndPointTypeWhenAvailable(
                  RegistryCatalog.PLUGIN_SERVICE
                       .getDefaultEndPointTypeId(),
                  getAuthentication());

      try {
         pluginLoader.registerPlugin(new PluginService(restClient));
      } catch (Exception e) {
         String errMsg = String.format(
             "Plugin with plugin id [%s] can't be registered. Error Message: %s", pluginId,
             e.getMessage());
         throw new RuntimeException(errMsg, e);
      }
   }

   public void unregisterSsoSolutionProvider(String ssoAdminUsername,
         String ssoAdminPassword) {
      // The OAuth2 client is deleted only if it exists, so repeated calls in this mode are no-ops;
      // the other branch calls deleteSolutionUser directly, with no existence check.
      if (isHorizonModeEnabled()) {
         final HorizonSsoAdminFacade facade = getHorizonAdminFacade(ssoAdminUsername, ssoAdminPassword);
         final String clientId = serviceIdentity.getSolutionUser();
         if (facade.existsOAuth2Client(getDefaultSystemTenant(), clientId)) {
            facade.deleteOAuth2Client(getDefaultSystemTenant(), clientId);
         }
      } else {
         getSsoAdminFacade().deleteSolutionUser(getDefaultSystemTenant(),
               serviceIdentity.getSolutionUser(),
               ssoAdminUsername,
               ssoAdminPassword);
      }
   }

   /**
    * Builds a new facade on each call, but every facade shares horizonFactory and therefore its
    * cached authentication.
    */
   private HorizonSsoAdminFacade getHorizonAdminFacade(String username, String password) {
      return new HorizonSsoAdminFacadeImpl(horizonFactory, username, password);  
   }
   
   @Deprecated
   private SsoAdminFacade getSsoAdminFacade() {
      // Throws IllegalStateException in Horizon mode. Otherwise a new admin client factory is
      // built from the host and port of the SSO URL on each call.
      Assert.state(!isHorizonModeEnabled(), "Unable to perform this operation in Horizon mode!");
      URL ssoUrl = getSsoUrl();
      SsoAdminClientFactory adminClientFactory = new SsoAdminClientFactoryImpl(
            ssoUrl.getHost(), ssoUrl.getPort());
      return new SsoAdminFacade(adminClientFactory);
   }
   
   public Authentication getAuthentication(){
       if (isHorizonModeEnabled()) {
           return horizonFactory.getAuthentication();
       }
       else {
           return getSolutionProviderAuthentication();
       }
   }

   @Deprecated
   public SsoAuthentication getSolutionProviderAuthentication(){
      Assert.state(!isHorizonModeEnabled(), "Unable to authenticate with this method in Horizon mode!");
      // A token is acquired only when none is cached or the cached one has expired; otherwise the
      // cached token is reused.
      if(solutionHoKToken==null || isTokenExpired(solutionHoKToken)){
         RetriableOperation<SamlToken> retriableOperation =
               new RetriableOperation<SamlToken>(
                  new Callable<SamlToken>() {
                     public SamlToken call() {
                        return getDefaultStsAdapter().acquireSolutionToken(
                              serviceIdentity.getCertificateHandle());
                     }
                  }
               );
         // Retries follow waitInSecondsFor(4) and retryForMaxNumberOfTimes(4). Only
         // AuthenticationFailedException is treated as retriable, so other exceptions propagate at
         // once.
         solutionHoKToken = retriableOperation
               .waitInSecondsFor(4)
               .retryForMaxNumberOfTimes(4)
               .retryOnExpectedException(AuthenticationFailedException.class)
               .call();

      }
      // Returns a new SsoAuthentication on every call, pairing the cached token with the
      // certificate handle's private key.
      return new SsoAuthentication(solutionHoKToken,
            serviceIdentity.getCertificateHandle().getPrivateKey()
            );
   }
   
   /**
    * Supplies the base factory with the SSO host, the client id and secret from the identity, the
    * SSL certificate and the default tenant. Each value is read from the outer service at call
    * time.
    */
   private class RegistrationHorizonAdminClientFactory extends AbstractHorizonAdminClientFactory
   {
       /**
        * Cached credential, reused until it is null or isValid() returns false.
        */
       private Authentication authentication;
       
       @Override
       protected String getSsoHost() {
          return getSsoUrl().getHost();
       }
       
       @Override
       public String getSsoAdminClientId() {
           return serviceIdentity.getSolutionUser();
       }

       @Override
       public String getSsoAdminClientSecret() {
          return serviceIdentity.getSecret();
       }

       @Override
       protected X509Certificate getSsoSSLCertificate() {
          return getSsoEndpoint().getDefaultSslCertificate();
       }

       @Override
       protected String getDefaultTenant() {
          return getDefaultSystemTenant();
       }

       public Authentication getAuthentication() {
           if ( (authentication == null)
                 ||
                (authentication.isValid() == false)
              ) {
              // Refreshing creates an SSO admin client for the default system tenant and keeps
              // that client's Authentication.
              RestClient client = createSSOAdminClient(getDefaultSystemTenant());
              authentication = client.getAuthentication();
           }
           
           return authentication;
       }
   }
}
