// Stand-in for the platform library's Authentication.
package com.vmware.vcac.platform.rest.client.authentication;

public interface Authentication {

   boolean isValid();

   String getAuthorizationHeader();
}
