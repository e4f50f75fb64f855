// Stand-in for the SSO client library's SamlTokenFactory.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.security.cert.X509Certificate;

public interface SamlTokenFactory {

   SamlToken parseToken(String xml, X509Certificate[] trustedCertificates, int clockToleranceSec)
         throws InvalidTokenException;
}
