// Stand-in for the platform library's HorizonSsoAdminFacadeImpl.
package com.vmware.vcac.authentication.admin;

import com.vmware.horizon.restapi.manager.media.oauth2.ClientCredentialsOAuth2ClientTypeInfo;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.BasicAuthentication;
import com.vmware.vcac.platform.security.support.WebssoUrlConstants;

import org.springframework.web.client.HttpClientErrorException;

public class HorizonSsoAdminFacadeImpl implements HorizonSsoAdminFacade {

   private final AbstractHorizonAdminClientFactory factory;

   private final BasicAuthentication authentication;

   public HorizonSsoAdminFacadeImpl(AbstractHorizonAdminClientFactory factory, String adminUser,
                                    String adminPassword) {
      this.factory = factory;
      this.authentication = new BasicAuthentication(adminUser, adminPassword);
   }

   @Override
   public boolean existsOAuth2Client(String tenant, String clientId) {
      try {
         clients(tenant).get("/" + clientId, String.class);
         return true;
      } catch (HttpClientErrorException.NotFound e) {
         return false;
      }
   }

   @Override
   public void createOAuth2Client(String tenant, ClientCredentialsOAuth2ClientTypeInfo client) {
      clients(tenant).post("", client, String.class);
   }

   @Override
   public void deleteOAuth2Client(String tenant, String clientId) {
      clients(tenant).delete("/" + clientId);
   }

   private RestClient clients(String tenant) {
      return new RestClient(WebssoUrlConstants.horizonSsoURLBuilder(factory.getSsoHost(), -1, tenant)
            .path("/clients").toUriString(), authentication);
   }
}
