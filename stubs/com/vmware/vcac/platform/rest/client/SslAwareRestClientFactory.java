// Stand-in for the platform library's SslAwareRestClientFactory: plain HTTP, the certificate is kept only.
package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

import java.net.URI;
import java.security.cert.X509Certificate;

public class SslAwareRestClientFactory implements RestClientFactory {

   private final URI uri;

   private final X509Certificate certificate;

   public SslAwareRestClientFactory(URI uri, X509Certificate certificate) {
      this.uri = uri;
      this.certificate = certificate;
   }

   @Override
   public RestClient createRestClient(Authentication authentication) {
      return new RestClient(uri.toString(), authentication);
   }
}
