// Stand-in for the platform library's Registry.
package com.vmware.vcac.core.componentregistry.rest.client.service;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.RestClient;

public class Registry {

   private final RestClient client;

   public Registry(RestClient client) {
      this.client = client;
   }

   public String register(ServiceInfo serviceInfo) {
      return client.post("/services", serviceInfo, ServiceInfo.class).getId();
   }

   public void updateService(ServiceInfo serviceInfo) {
      client.put("/services/" + serviceInfo.getId(), serviceInfo);
   }
}
