// Stand-in for the platform library's EndPointProtocol.
package com.vmware.vcac.componentregistry.rest.stubs;

public enum EndPointProtocol {
   REST, SOAP
}
