// Stand-in for the SSO client library's DefaultTokenFactory.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultTokenFactory implements SamlTokenFactory {

   private static final Pattern ASSERTION = Pattern.compile(
         "<Assertion ID=\"(.*)\" Subject=\"(.*)\" NotBefore=\"(.*)\" NotOnOrAfter=\"(.*)\" Signature=\"(.*)\"/>");

   // SHA256withRSA over ID|Subject|NotBefore|NotOnOrAfter by one of the certificates
   @Override
   public SamlToken parseToken(String xml, X509Certificate[] trustedCertificates, int clockToleranceSec)
         throws InvalidTokenException {
      // Only one self-closing Assertion element with exactly these five attributes, in this order,
      // is accepted, whereas the SSO client library parses SAML assertion XML and checks its XML
      // signature.
      Matcher assertion = ASSERTION.matcher(xml.trim());
      if (!assertion.matches() || !isSignedByOneOf(String.join("|", assertion.group(1), assertion.group(2),
            assertion.group(3), assertion.group(4)), assertion.group(5), trustedCertificates)) {
         throw new InvalidTokenException("Token is malformed or its signature is not valid.");
      }
      Instant now = Instant.now();
      Instant notOnOrAfter = Instant.parse(assertion.group(4));
      if (now.isBefore(Instant.parse(assertion.group(3)).minusSeconds(clockToleranceSec))
            || !now.isBefore(notOnOrAfter.plusSeconds(clockToleranceSec))) {
         throw new InvalidTokenException("Token is outside its validity window.");
      }
      return new SamlToken(assertion.group(1), assertion.group(2), Date.from(notOnOrAfter), xml);
   }

   private static boolean isSignedByOneOf(String signed, String signature, X509Certificate[] certificates) {
      for (X509Certificate certificate : certificates) {
         try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(certificate);
            verifier.update(signed.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.getDecoder().decode(signature))) {
               return true;
            }
         } catch (Exception e) {
            // not signed by this certificate
         }
      }
      return false;
   }
}
