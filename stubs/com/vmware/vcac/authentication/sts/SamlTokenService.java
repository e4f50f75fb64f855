// Stand-in for the platform library's SamlTokenService.
package com.vmware.vcac.authentication.sts;

import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vim.sso.client.SamlToken;

public class SamlTokenService implements TokenService<SamlToken> {

   private final STSAdapter stsAdapter;

   private CertificateHandle solutionUserCertificateHandle;

   public SamlTokenService(STSAdapter stsAdapter) {
      this.stsAdapter = stsAdapter;
   }

   public void setSolutionUserCertificateHandle(CertificateHandle certificateHandle) {
      this.solutionUserCertificateHandle = certificateHandle;
   }
}
