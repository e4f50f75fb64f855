// Stand-in for the platform library's EndPointType DTO.
package com.vmware.vcac.componentregistry.rest.stubs;

public class EndPointType {

   private String typeId;

   private EndPointProtocol protocol;

   private EndPointType() {
   }

   public EndPointType(String typeId, EndPointProtocol protocol) {
      this.typeId = typeId;
      this.protocol = protocol;
   }

   public EndPointProtocol getProtocol() {
      return protocol;
   }
}
