// Stand-in for the platform library's IdpMetadataSettingRetrieverImpl.
package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.vcac.authentication.http.idp.IdpMetadataSettingRetriever;
import com.vmware.vcac.platform.rest.client.authentication.NoAuthenticationRequired;
import com.vmware.vcac.platform.security.CertificateUtil;

import java.util.Map;

public class IdpMetadataSettingRetrieverImpl implements IdpMetadataSettingRetriever {

   private final RestClientEndPointFactory factory;

   public IdpMetadataSettingRetrieverImpl(RestClientEndPointFactory factory) {
      this.factory = factory;
   }

   @Override
   public IDPConfiguration getIdPConfiguration(String tenant) {
      Map<?, ?> metadata = factory.createRestClient(NoAuthenticationRequired.INSTANCE,
            factory.getEndPointService(NoAuthenticationRequired.INSTANCE).getSsoEndPoint())
            .get("/metadata/" + tenant, Map.class);
      return new IDPConfiguration(CertificateUtil.fromPem((String) metadata.get("signingCertificate")));
   }
}
