// Stand-in for the host's map that computes a missing value on first request.
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

public final class ConcurrentFactoryMap {
  private ConcurrentFactoryMap() {
  }

  public static <K, V> ConcurrentMap<K, V> createMap(Function<? super K, ? extends V> computeValue) {
    return new ConcurrentHashMap<>() {
      @Override
      public V get(Object key) {
        @SuppressWarnings("unchecked") K k = (K)key;
        return computeIfAbsent(k, computeValue);
      }
    };
  }
}
