// Stand-in for the host's search query.
package com.intellij.util;

import java.util.Collection;

public interface Query<T> extends Iterable<T> {
  Collection<T> findAll();

  default T findFirst() {
    for (T t : findAll()) return t;
    return null;
  }

  default boolean anyMatch(java.util.function.Predicate<? super T> predicate) {
    return findAll().stream().anyMatch(predicate);
  }

  @Override
  default java.util.Iterator<T> iterator() {
    return findAll().iterator();
  }
}
