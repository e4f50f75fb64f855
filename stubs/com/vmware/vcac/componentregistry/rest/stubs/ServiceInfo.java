// Stand-in for the platform library's ServiceInfo DTO.
package com.vmware.vcac.componentregistry.rest.stubs;

public class ServiceInfo {

   private String id;

   private ServiceType serviceType;

   private EndPoint[] endPoints;

   private ServiceInfo() {
   }

   public ServiceInfo(ServiceType serviceType, EndPoint... endPoints) {
      this.serviceType = serviceType;
      this.endPoints = endPoints;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public ServiceType getServiceType() {
      return serviceType;
   }
}
