// Stand-in for the platform library's ServiceType DTO.
package com.vmware.vcac.componentregistry.rest.stubs;

public class ServiceType {

   private String serviceTypeId;

   private String name;

   private ServiceType() {
   }

   public ServiceType(String serviceTypeId, String name) {
      this.serviceTypeId = serviceTypeId;
      this.name = name;
   }

   public String getServiceTypeId() {
      return serviceTypeId;
   }
}
