// Stand-in for the platform library's SsoAdminClientFactory.
package com.vmware.vcac.authentication.admin;

import com.vmware.vcac.platform.rest.client.RestClient;

public interface SsoAdminClientFactory {

   RestClient createAdminClient(String adminUser, String adminPassword);
}
