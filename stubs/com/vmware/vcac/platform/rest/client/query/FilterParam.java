// Stand-in for the platform library's FilterParam.
package com.vmware.vcac.platform.rest.client.query;

public class FilterParam {

   private final String expression;

   private FilterParam(String expression) {
      this.expression = expression;
   }

   public static String string(String value) {
      return "'" + value.replace("'", "''") + "'";
   }

   public static FilterParam equal(String name, String value) {
      return new FilterParam(name + " eq " + value);
   }

   @Override
   public String toString() {
      return expression;
   }
}
