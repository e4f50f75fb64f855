// Stand-in for the platform library's RetriableOperation.
package com.vmware.vcac.platform.rest.client.support;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

public class RetriableOperation<T> {

   private final Callable<T> operation;

   private long waitSeconds;

   private int maxRetries;

   private Class<? extends Exception> expectedException = Exception.class;

   public RetriableOperation(Callable<T> operation) {
      this.operation = operation;
   }

   public RetriableOperation<T> waitInSecondsFor(int seconds) {
      this.waitSeconds = seconds;
      return this;
   }

   public RetriableOperation<T> retryForMaxNumberOfTimes(int times) {
      this.maxRetries = times;
      return this;
   }

   public RetriableOperation<T> retryOnExpectedException(Class<? extends Exception> exceptionClass) {
      this.expectedException = exceptionClass;
      return this;
   }

   public T call() {
      for (int retry = 0;; retry++) {
         try {
            return operation.call();
         } catch (Exception e) {
            if (!expectedException.isInstance(e) || retry >= maxRetries) {
               throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
            }
         }
         LockSupport.parkNanos(waitSeconds * 1_000_000_000L);
      }
   }
}
