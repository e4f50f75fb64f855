// Stand-in for the websso client library's IDPConfiguration.
package com.vmware.identity.websso.client;

import java.security.cert.X509Certificate;

public class IDPConfiguration {

   private final X509Certificate signingCertificate;

   public IDPConfiguration(X509Certificate signingCertificate) {
      this.signingCertificate = signingCertificate;
   }

   public X509Certificate getSigningCertificate() {
      return signingCertificate;
   }
}
