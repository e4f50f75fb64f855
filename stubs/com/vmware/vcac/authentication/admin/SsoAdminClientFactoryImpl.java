// Stand-in for the platform library's SsoAdminClientFactoryImpl.
package com.vmware.vcac.authentication.admin;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.BasicAuthentication;

public class SsoAdminClientFactoryImpl implements SsoAdminClientFactory {

   private final String adminUrl;

   public SsoAdminClientFactoryImpl(String host, int port) {
      this.adminUrl = "http://" + host + (port == -1 ? "" : ":" + port) + "/sso/admin";
   }

   @Override
   public RestClient createAdminClient(String adminUser, String adminPassword) {
      return new RestClient(adminUrl, new BasicAuthentication(adminUser, adminPassword));
   }
}
