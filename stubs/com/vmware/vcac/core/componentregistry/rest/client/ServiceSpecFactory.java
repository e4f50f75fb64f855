// Stand-in for the platform library's ServiceSpecFactory; the library's caller implements it.
package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;

public interface ServiceSpecFactory {

   ServiceInfo buildServiceInfo();
}
