// Stand-in for the platform library's WebssoUrlConstants.
package com.vmware.vcac.platform.security.support;

import org.springframework.web.util.UriComponentsBuilder;

public final class WebssoUrlConstants {

   private WebssoUrlConstants() {
   }

   public static String buildStsURL(String ssoUrl, String tenant) {
      return ssoUrl + "/sts/" + tenant;
   }

   public static UriComponentsBuilder horizonSsoURLBuilder(String host, int port, String tenant) {
      return UriComponentsBuilder.newInstance().scheme("http").host(host).port(port)
            .path("/oauth/" + tenant);
   }
}
