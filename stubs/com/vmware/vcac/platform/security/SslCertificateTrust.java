// Stand-in for the platform library's SslCertificateTrust; the library's caller implements it.
package com.vmware.vcac.platform.security;

public interface SslCertificateTrust {
}
