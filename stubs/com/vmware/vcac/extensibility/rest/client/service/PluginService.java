// Stand-in for the platform library's PluginService.
package com.vmware.vcac.extensibility.rest.client.service;

import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.Map;

public class PluginService {

   private final RestClient client;

   public PluginService(RestClient client) {
      this.client = client;
   }

   public void register(String pluginId) {
      client.post("", Map.of("id", pluginId), String.class);
   }
}
