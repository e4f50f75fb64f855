// Stand-in for the platform library's AuthenticationFailedException.
package com.vmware.vcac.authentication.sts;

public class AuthenticationFailedException extends RuntimeException {

   public AuthenticationFailedException(String message, Throwable cause) {
      super(message, cause);
   }
}
