// Stand-in for the platform library's RegistryCatalog.
package com.vmware.vcac.platform.data.services;

public enum RegistryCatalog {
   AUTHORIZATION_SERVICE("authorization.api"),
   PLUGIN_SERVICE("plugin.api");

   private final String defaultEndPointTypeId;

   RegistryCatalog(String defaultEndPointTypeId) {
      this.defaultEndPointTypeId = defaultEndPointTypeId;
   }

   public String getDefaultEndPointTypeId() {
      return defaultEndPointTypeId;
   }
}
