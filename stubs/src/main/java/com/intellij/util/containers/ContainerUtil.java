// Stand-in for the host's collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Static helpers that walk the given items once, in order: find gives the first match or null,
 * process stops at the first false, and the concurrent list is a copy-on-write array list.
 */
public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> T find(T[] array, Condition<? super T> condition) {
    return find(Arrays.asList(array), condition);
  }

  public static <T> T find(Iterable<? extends T> items, Condition<? super T> condition) {
    for (T item : items) {
      if (condition.value(item)) return item;
    }
    return null;
  }

  public static <T> boolean process(List<? extends T> items, Processor<? super T> processor) {
    for (T item : items) {
      if (!processor.process(item)) return false;
    }
    return true;
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <T, V> List<V> map(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(items.size());
    for (T item : items) result.add(mapping.apply(item));
    return result;
  }

  @SafeVarargs
  public static <T> Set<T> newHashSet(T... items) {
    return new HashSet<>(Arrays.asList(items));
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> boolean exists(T[] array, Condition<? super T> condition) {
    return find(array, condition) != null;
  }

  public static <T> List<T> filter(T[] array, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : array) if (condition.value(item)) result.add(item);
    return result;
  }

  public static <T> void addAllNotNull(Collection<? super T> collection, Collection<? extends T> items) {
    for (T item : items) if (item != null) collection.add(item);
  }

  public static <T> ConcurrentList<T> createConcurrentList() {
    return new CopyOnWriteConcurrentList<>();
  }

  private static final class CopyOnWriteConcurrentList<T> extends java.util.concurrent.CopyOnWriteArrayList<T> implements ConcurrentList<T> {
  }
}
