// Stand-in for the platform library's ComponentRegistryConnectionInfoConsumerImpl.
package com.vmware.vcac.platform.service.config;

import com.vmware.vcac.platform.security.SslCertificateTrust;

public class ComponentRegistryConnectionInfoConsumerImpl {

   private final String registryUrl;

   public ComponentRegistryConnectionInfoConsumerImpl(String baseUrl, SslCertificateTrust sslCertificateTrust) {
      this.registryUrl = baseUrl + "/component-registry";
   }

   public String getRegistryUrl() {
      return registryUrl;
   }
}
