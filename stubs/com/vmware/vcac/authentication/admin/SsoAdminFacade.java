// Stand-in for the platform library's SsoAdminFacade.
package com.vmware.vcac.authentication.admin;

import com.vmware.vcac.platform.security.CertificateUtil;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.springframework.web.client.HttpClientErrorException;

public class SsoAdminFacade {

   private final SsoAdminClientFactory clientFactory;

   public SsoAdminFacade(SsoAdminClientFactory clientFactory) {
      this.clientFactory = clientFactory;
   }

   public boolean registerSolutionUser(String tenant, X509Certificate certificate, String name,
                                       String description, String adminUser, String adminPassword) {
      try {
         clientFactory.createAdminClient(adminUser, adminPassword).post("/" + tenant + "/solution-users",
               Map.of("name", name, "description", description,
                      "certificate", CertificateUtil.toPem(certificate)), String.class);
         return true;
      } catch (HttpClientErrorException.Conflict e) {
         return false;
      }
   }

   public void deleteSolutionUser(String tenant, String name, String adminUser, String adminPassword) {
      clientFactory.createAdminClient(adminUser, adminPassword)
            .delete("/" + tenant + "/solution-users/" + name);
   }
}
