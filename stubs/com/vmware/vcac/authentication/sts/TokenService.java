// Stand-in for the platform library's TokenService.
package com.vmware.vcac.authentication.sts;

public interface TokenService<T> {
}
