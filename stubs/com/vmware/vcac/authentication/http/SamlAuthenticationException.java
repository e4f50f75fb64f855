// Stand-in for the platform library's SamlAuthenticationException.
package com.vmware.vcac.authentication.http;

public class SamlAuthenticationException extends RuntimeException {

   public SamlAuthenticationException(String message, Throwable cause) {
      super(message, cause);
   }
}
