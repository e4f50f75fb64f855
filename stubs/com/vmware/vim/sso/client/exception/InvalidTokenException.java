// Stand-in for the SSO client library's InvalidTokenException.
package com.vmware.vim.sso.client.exception;

public class InvalidTokenException extends Exception {

   public InvalidTokenException(String message) {
      super(message);
   }
}
