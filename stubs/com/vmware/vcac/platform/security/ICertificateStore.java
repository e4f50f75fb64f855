// Stand-in for the platform library's ICertificateStore.
package com.vmware.vcac.platform.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface ICertificateStore {

   void importCertificate(String name, X509Certificate certificate, PrivateKey privateKey);
}
