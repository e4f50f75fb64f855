// Stand-in for the platform library's Attribute DTO.
package com.vmware.vcac.componentregistry.rest.stubs;

public class Attribute {

   private String name;

   private String value;

   private Attribute() {
   }

   public Attribute(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }
}
