// Stand-in for the platform library's CertificateUtil.
package com.vmware.vcac.platform.security;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class CertificateUtil {

   private CertificateUtil() {
   }

   public static CertificateHandle generateCertificate(String name, ICertificateStore store) {
      try {
         KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
         generator.initialize(2048);
         KeyPair keyPair = generator.generateKeyPair();
         X500Name subject = new X500Name("CN=" + name);
         long now = System.currentTimeMillis();
         JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject,
               BigInteger.valueOf(now), new Date(now), new Date(now + 365 * 86_400_000L),
               subject, keyPair.getPublic());
         X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
               builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
         store.importCertificate(name, certificate, keyPair.getPrivate());
         return new CertificateHandle(certificate, keyPair.getPrivate());
      } catch (GeneralSecurityException | OperatorCreationException e) {
         throw new IllegalStateException(e);
      }
   }

   public static String toPem(X509Certificate certificate) {
      try {
         return "-----BEGIN CERTIFICATE-----\n"
               + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(certificate.getEncoded())
               + "\n-----END CERTIFICATE-----\n";
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException(e);
      }
   }

   public static X509Certificate fromPem(String pem) {
      try {
         return (X509Certificate) CertificateFactory.getInstance("X.509")
               .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
      } catch (GeneralSecurityException e) {
         throw new IllegalArgumentException(e);
      }
   }
}
