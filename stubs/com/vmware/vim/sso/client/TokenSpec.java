// Stand-in for the SSO client library's TokenSpec; the stand-in STS reads only the lifetime.
package com.vmware.vim.sso.client;

public class TokenSpec {

   private final long tokenLifetime;

   private TokenSpec(long tokenLifetime) {
      this.tokenLifetime = tokenLifetime;
   }

   public long getTokenLifetime() {
      return tokenLifetime;
   }

   public static class Builder {

      private final long tokenLifetime;

      public Builder(long tokenLifetimeSec) {
         this.tokenLifetime = tokenLifetimeSec;
      }

      public Builder renewable(boolean renewable) {
         return this;
      }

      public Builder delegationSpec(DelegationSpec delegationSpec) {
         return this;
      }

      public TokenSpec createTokenSpec() {
         return new TokenSpec(tokenLifetime);
      }
   }

   public static class DelegationSpec {

      public DelegationSpec(boolean delegable, String delegate) {
      }
   }
}
