// Stand-in for the platform library's UserTokenResource DTO.
package com.vmware.vcac.authentication.rest.stubs;

import java.util.Date;

public class UserTokenResource {

   private String id;

   private Date expires;

   private String tenant;

   public String getId() {
      return id;
   }

   public Date getExpires() {
      return expires;
   }

   public String getTenant() {
      return tenant;
   }
}
