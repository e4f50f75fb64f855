/*
 * Holds the name, solution user, secret and optional certificate handle that RegistrationService
 * uses to register and authenticate a service; every field is final and set once by a constructor.
 */
package com.vmware.cafe.registration;

import com.vmware.vcac.platform.security.CertificateHandle;

import java.util.UUID;

public class ServiceIdentity {

   private final String serviceName;
   private final String solutionUser;
   private final CertificateHandle certificateHandle;
   private final String secret;
   
   @Deprecated
   public ServiceIdentity(String serviceName,
         String solutionUser,
         CertificateHandle certificateHandle){
      this.serviceName = serviceName;
      this.solutionUser = solutionUser;
      this.certificateHandle = certificateHandle;
      // Generates a random secret here, so two identities built this way for the same user get
      // different secrets.
      this.secret = getDefaultSecret(solutionUser);
   }
   
   public ServiceIdentity(String serviceName, String solutionUser, String secret) {
      this.serviceName = serviceName;
      this.solutionUser = solutionUser;
      // The handle is left null, so paths that read the certificate need an identity from the
      // deprecated constructor.
      this.certificateHandle = null;
      this.secret = secret;
   }

   public String getServiceName() {
      return serviceName;
   }

   public String getSolutionUser() {
      return solutionUser;
   }

   @Deprecated
   public CertificateHandle getCertificateHandle() {
      return certificateHandle;
   }
   
   public String getSecret() {
      return secret;
   }
   
   public static String getDefaultSecret(String solutionUser) {
      // Each call returns a new random UUID string.
      return UUID.randomUUID().toString();
   }
   
}
