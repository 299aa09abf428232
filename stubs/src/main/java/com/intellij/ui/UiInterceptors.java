// Stand-in for the host's hook through which a test takes the user's place at a popup or dialog: the next registered
// interceptor gets the popup's component or the dialog when it is of the interceptor's kind.
package com.intellij.ui;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class UiInterceptors {
  private static final Queue<UiInterceptor<?>> interceptors = new ConcurrentLinkedQueue<>();

  private UiInterceptors() {
  }

  /** Hands [component] to the next interceptor when it takes its kind; false when none does. */
  public static boolean tryIntercept(Object component) {
    UiInterceptor<?> interceptor = interceptors.peek();
    if (interceptor == null || !interceptor.type.isInstance(component)) return false;
    interceptors.remove(interceptor);
    interceptor.intercept(component);
    return true;
  }

  public static void register(UiInterceptor<?> interceptor) {
    interceptors.add(interceptor);
  }

  public abstract static class UiInterceptor<T> {
    private final Class<T> type;

    protected UiInterceptor(Class<T> type) {
      this.type = type;
    }

    protected abstract void doIntercept(T component);

    private void intercept(Object component) {
      doIntercept(type.cast(component));
    }
  }
}
