// Stand-in for Horizon's SuiteToken.
package com.vmware.horizon.common.api.token;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.IOException;
import java.util.Base64;

public class SuiteToken {

   private final long expiresMillis;

   public SuiteToken(String jwt) {
      try {
         JsonNode payload = RestClient.MAPPER.readTree(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]));
         this.expiresMillis = payload.get("exp").asLong() * 1000;
      } catch (IOException | RuntimeException e) {
         throw new IllegalArgumentException("Not an OAuth2 access token", e);
      }
   }

   public long getExpiresMillis() {
      return expiresMillis;
   }
}
