// Stand-in for the platform library's STSAdapter.
package com.vmware.vcac.authentication.sts;

import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.TokenSpec;

public interface STSAdapter {

   SamlToken acquireHokToken(String username, String password, CertificateHandle certificateHandle,
                             TokenSpec tokenSpec);

   SamlToken acquireSolutionToken(CertificateHandle certificateHandle);
}
