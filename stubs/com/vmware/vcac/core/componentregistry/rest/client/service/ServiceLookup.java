// Stand-in for the platform library's ServiceLookup.
package com.vmware.vcac.core.componentregistry.rest.client.service;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;

import java.util.Arrays;
import java.util.Collection;

public class ServiceLookup {

   private final RestClient client;

   public ServiceLookup(RestClient client) {
      this.client = client;
   }

   public Collection<ServiceType> getAllServiceTypes(PageOdataRequest request) {
      return Arrays.asList(client.get("/service-types?" + request.getQueryString(), ServiceType[].class));
   }

   public ServiceInfo getDefaultServiceForServiceType(String serviceTypeId) {
      return client.get("/services/default/" + serviceTypeId, ServiceInfo.class);
   }
}
