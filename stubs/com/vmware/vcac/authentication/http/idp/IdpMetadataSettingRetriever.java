// Stand-in for the platform library's IdpMetadataSettingRetriever.
package com.vmware.vcac.authentication.http.idp;

import com.vmware.identity.websso.client.IDPConfiguration;

public interface IdpMetadataSettingRetriever {

   IDPConfiguration getIdPConfiguration(String tenant);
}
