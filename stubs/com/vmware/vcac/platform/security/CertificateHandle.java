// Stand-in for the platform library's CertificateHandle.
package com.vmware.vcac.platform.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class CertificateHandle {

   private final X509Certificate certificate;

   private final PrivateKey privateKey;

   public CertificateHandle(X509Certificate certificate, PrivateKey privateKey) {
      this.certificate = certificate;
      this.privateKey = privateKey;
   }

   public X509Certificate getCertificate() {
      return certificate;
   }

   public PrivateKey getPrivateKey() {
      return privateKey;
   }
}
