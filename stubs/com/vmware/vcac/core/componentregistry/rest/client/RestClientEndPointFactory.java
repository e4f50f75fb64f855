// Stand-in for the platform library's RestClientEndPointFactory.
package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.authentication.sts.SsoEndpoint;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.core.componentregistry.rest.client.service.EndPointService;
import com.vmware.vcac.core.componentregistry.rest.client.service.Registry;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.rest.client.support.RetriableOperation;
import com.vmware.vcac.platform.service.config.ComponentRegistryConnectionInfoConsumerImpl;

import java.util.concurrent.Callable;

import org.springframework.web.client.HttpClientErrorException;

public class RestClientEndPointFactory {

   private final ComponentRegistryConnectionInfoConsumerImpl connectionInfo;

   public RestClientEndPointFactory(ComponentRegistryConnectionInfoConsumerImpl connectionInfo) {
      this.connectionInfo = connectionInfo;
   }

   public RestClient getComponentRegistryRestClient(Authentication authentication) {
      return new RestClient(connectionInfo.getRegistryUrl(), authentication);
   }

   public EndPointService getEndPointService(Authentication authentication) {
      return new EndPointService(getComponentRegistryRestClient(authentication));
   }

   public Registry getRegistryService(Authentication authentication) {
      return new Registry(getComponentRegistryRestClient(authentication));
   }

   public RestClient createRestClient(Authentication authentication, EndPoint endPoint) {
      return new RestClient(endPoint.getUrl().toString(), authentication);
   }

   public RestClient getDefaultRestClientByEndPointType(String endPointTypeId, Authentication authentication) {
      return createRestClient(authentication, getEndPointService(authentication).getEndPoint(endPointTypeId));
   }

   public RestClient getDefaultRestClientByEndPointTypeWhenAvailable(String endPointTypeId,
                                                                      Authentication authentication) {
      return whenAvailable(() -> getDefaultRestClientByEndPointType(endPointTypeId, authentication));
   }

   public SsoEndpoint getSsoEndPointWhenAvailable() {
      EndPoint endPoint = whenAvailable(
            () -> getEndPointService(NoAuthenticationRequired.INSTANCE).getSsoEndPoint());
      SsoEndpoint ssoEndpoint = new SsoEndpoint();
      ssoEndpoint.host = endPoint.getUrl().getHost();
      ssoEndpoint.port = endPoint.getUrl().getPort();
      ssoEndpoint.sslCertificate = endPoint.getDefaultSslCertificate();
      return ssoEndpoint;
   }

   private static <T> T whenAvailable(Callable<T> lookup) {
      return new RetriableOperation<T>(lookup).waitInSecondsFor(2).retryForMaxNumberOfTimes(10)
            .retryOnExpectedException(HttpClientErrorException.NotFound.class).call();
   }
}
