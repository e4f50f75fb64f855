// Stand-in for the platform library's AuthorizationConfigurer.
package com.vmware.vcac.authorization.config;

import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

public class AuthorizationConfigurer {

   private List<File> authorizationConfigsFiles = List.of();

   public void setAuthorizationConfigsFiles(List<File> files) {
      this.authorizationConfigsFiles = files;
   }

   public void importAuthorizationConfig(RestClient client) {
      for (File file : authorizationConfigsFiles) {
         try {
            client.post("", Files.readString(file.toPath()), String.class);
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
   }
}
