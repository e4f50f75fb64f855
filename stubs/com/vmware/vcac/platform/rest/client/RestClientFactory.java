// Stand-in for the platform library's RestClientFactory.
package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

public interface RestClientFactory {

   RestClient createRestClient(Authentication authentication);
}
