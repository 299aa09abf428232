// Stand-in for the host's lazy value: computed once, on first use.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  public abstract T getValue();

  public static <T> NotNullLazyValue<T> lazy(Supplier<? extends T> supplier) {
    return new NotNullLazyValue<>() {
      private T value;

      @Override
      public synchronized T getValue() {
        if (value == null) value = supplier.get();
        return value;
      }
    };
  }
}
