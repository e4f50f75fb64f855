// Stand-in for the platform library's StringUtil.
package com.vmware.vcac.platform.util;

public final class StringUtil {

   private StringUtil() {
   }

   public static String substitute(String pattern, Object... args) {
      String result = pattern;
      for (int i = 0; i < args.length; i++) {
         result = result.replace("{" + i + "}", String.valueOf(args[i]));
      }
      return result;
   }
}
