// Stand-in for the platform library's EndPointService.
package com.vmware.vcac.core.componentregistry.rest.client.service;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.platform.rest.client.RestClient;

public class EndPointService {

   private final RestClient client;

   public EndPointService(RestClient client) {
      this.client = client;
   }

   public EndPoint getSsoEndPoint() {
      return getEndPoint("sso");
   }

   public EndPoint getIdentityTokenServiceEndPoint() {
      return getEndPoint("identity.api");
   }

   public EndPoint getEndPoint(String endPointTypeId) {
      return client.get("/endpoints/" + endPointTypeId, EndPoint.class);
   }
}
