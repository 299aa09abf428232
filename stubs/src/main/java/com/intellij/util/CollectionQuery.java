// Stand-in for the host's query over a known collection.
package com.intellij.util;

import java.util.Collection;

public class CollectionQuery<T> implements Query<T> {
  private final Collection<T> items;

  public CollectionQuery(Collection<T> items) {
    this.items = items;
  }

  @Override
  public Collection<T> findAll() {
    return items;
  }
}
