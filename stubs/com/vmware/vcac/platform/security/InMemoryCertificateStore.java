// Stand-in for the platform library's InMemoryCertificateStore.
package com.vmware.vcac.platform.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class InMemoryCertificateStore implements ICertificateStore {

   private final Map<String, CertificateHandle> handles = new HashMap<>();

   @Override
   public void importCertificate(String name, X509Certificate certificate, PrivateKey privateKey) {
      handles.put(name, new CertificateHandle(certificate, privateKey));
   }
}
