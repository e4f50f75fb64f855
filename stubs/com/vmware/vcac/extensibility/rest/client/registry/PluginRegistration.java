// Stand-in for the platform library's PluginRegistration.
package com.vmware.vcac.extensibility.rest.client.registry;

import com.vmware.vcac.extensibility.rest.client.service.PluginService;

public class PluginRegistration {

   private final String pluginId;

   public PluginRegistration(String pluginId) {
      this.pluginId = pluginId;
   }

   public void registerPlugin(PluginService pluginService) {
      pluginService.register(pluginId);
   }
}
