// Stand-in for the platform library's EndPoint DTO.
package com.vmware.vcac.componentregistry.rest.stubs;

import com.vmware.vcac.platform.security.CertificateUtil;

import java.net.URL;
import java.security.cert.X509Certificate;

public class EndPoint {

   private URL url;

   private EndPointType endPointType;

   private Attribute[] attributes;

   private String sslCertificate;

   private EndPoint() {
   }

   public EndPoint(URL url, EndPointType endPointType, String sslCertificate, Attribute... attributes) {
      this.url = url;
      this.endPointType = endPointType;
      this.sslCertificate = sslCertificate;
      this.attributes = attributes;
   }

   public URL getUrl() {
      return url;
   }

   public EndPointType getEndPointType() {
      return endPointType;
   }

   public Attribute getAttribute(String name) {
      for (Attribute attribute : attributes) {
         if (attribute.getName().equals(name)) {
            return attribute;
         }
      }
      return null;
   }

   public String getAttributeValue(String name, String defaultValue) {
      Attribute attribute = getAttribute(name);
      return attribute == null ? defaultValue : attribute.getValue();
   }

   public X509Certificate getDefaultSslCertificate() {
      return sslCertificate == null ? null : CertificateUtil.fromPem(sslCertificate);
   }
}
