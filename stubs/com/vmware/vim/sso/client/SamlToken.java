// Stand-in for the SSO client library's SamlToken.
package com.vmware.vim.sso.client;

import java.util.Date;

public class SamlToken {

   private final String id;

   private final String subject;

   private final Date expirationTime;

   private final String xml;

   SamlToken(String id, String subject, Date expirationTime, String xml) {
      this.id = id;
      this.subject = subject;
      this.expirationTime = expirationTime;
      this.xml = xml;
   }

   public String getId() {
      return id;
   }

   public String getSubject() {
      return subject;
   }

   public Date getExpirationTime() {
      return expirationTime;
   }

   public String toXml() {
      return xml;
   }
}
