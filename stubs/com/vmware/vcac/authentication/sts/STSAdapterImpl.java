// Stand-in for the platform library's STSAdapterImpl.
package com.vmware.vcac.authentication.sts;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.CertificateUtil;
import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.springframework.web.client.HttpClientErrorException;

public class STSAdapterImpl implements STSAdapter {

   private final RestClient client;

   private final X509Certificate ssoCertificate;

   public STSAdapterImpl(String stsUrl, String tenant, X509Certificate ssoCertificate) {
      this.client = new RestClient(stsUrl, NoAuthenticationRequired.INSTANCE);
      this.ssoCertificate = ssoCertificate;
   }

   @Override
   public SamlToken acquireHokToken(String username, String password, CertificateHandle certificateHandle,
                                    TokenSpec tokenSpec) {
      return acquire(Map.of("username", username, "password", password,
            "certificate", CertificateUtil.toPem(certificateHandle.getCertificate()),
            "lifetimeSeconds", tokenSpec.getTokenLifetime()));
   }

   @Override
   public SamlToken acquireSolutionToken(CertificateHandle certificateHandle) {
      return acquire(Map.of("certificate", CertificateUtil.toPem(certificateHandle.getCertificate())));
   }

   private SamlToken acquire(Map<String, Object> request) {
      try {
         String xml = client.post("", request, String.class);
         return new DefaultTokenFactory().parseToken(xml, new X509Certificate[] {ssoCertificate}, 0);
      } catch (HttpClientErrorException.Unauthorized e) {
         throw new AuthenticationFailedException("STS refused the credentials", e);
      } catch (InvalidTokenException e) {
         throw new IllegalStateException("STS answered an invalid token", e);
      }
   }
}
