// Stand-in for the platform library's SsoEndpoint.
package com.vmware.vcac.authentication.sts;

import java.security.cert.X509Certificate;

public class SsoEndpoint {

   public String host;

   public int port;

   public X509Certificate sslCertificate;
}
