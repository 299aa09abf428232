// Stand-in for the host's map of keys to collections of values, in the order the keys came.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keys stay in first-put order and each key's values in put order; putValue on empty throws
 * UnsupportedOperationException.
 */
public class MultiMap<K, V> {
  private final Map<K, List<V>> map;

  private MultiMap(Map<K, List<V>> map) {
    this.map = map;
  }

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>(new LinkedHashMap<>());
  }

  public static <K, V> MultiMap<K, V> empty() {
    return new MultiMap<>(Collections.emptyMap());
  }

  public void putValue(K key, V value) {
    map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public Collection<V> get(K key) {
    List<V> values = map.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  public Set<K> keySet() {
    return map.keySet();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }
}
