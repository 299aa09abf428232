// Stand-in for the host's promise factories.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;

public final class Promises {
  private Promises() {
  }

  public static <T> Promise<T> resolvedPromise(T value) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(value);
    return promise;
  }

  public static <T> Promise<T> rejectedPromise(Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  public static <T> Promise<T> cancelledPromise() {
    return rejectedPromise(new CancellationException());
  }

  public static <T> Promise<T> resolvedPromise() {
    return resolvedPromise(null);
  }
}
