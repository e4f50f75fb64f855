// Stand-in for the platform library's HorizonSsoAdminFacade.
package com.vmware.vcac.authentication.admin;

import com.vmware.horizon.restapi.manager.media.oauth2.ClientCredentialsOAuth2ClientTypeInfo;

public interface HorizonSsoAdminFacade {

   boolean existsOAuth2Client(String tenant, String clientId);

   void createOAuth2Client(String tenant, ClientCredentialsOAuth2ClientTypeInfo client);

   void deleteOAuth2Client(String tenant, String clientId);
}
