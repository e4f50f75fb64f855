// Stand-in for the platform library's ArrayUtil.
package com.vmware.vcac.platform.util;

public final class ArrayUtil {

   private ArrayUtil() {
   }

   @SafeVarargs
   public static <T> T[] asArray(T... items) {
      return items;
   }
}
