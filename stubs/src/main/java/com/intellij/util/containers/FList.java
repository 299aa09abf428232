// Stand-in for the host's immutable linked list: a head and the rest, built by prepending.
package com.intellij.util.containers;

import java.util.AbstractList;

/**
 * Each list shares its tail with the list it was prepended to, so get follows index links from the
 * head.
 */
public final class FList<E> extends AbstractList<E> {
  private static final FList<?> EMPTY = new FList<>(null, null, 0);

  private final E head;
  private final FList<E> tail;
  private final int size;

  private FList(E head, FList<E> tail, int size) {
    this.head = head;
    this.tail = tail;
    this.size = size;
  }

  @SuppressWarnings("unchecked")
  public static <E> FList<E> emptyList() {
    return (FList<E>)EMPTY;
  }

  public FList<E> prepend(E element) {
    return new FList<>(element, this, size + 1);
  }

  @Override
  public E get(int index) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index);
    FList<E> list = this;
    for (int i = 0; i < index; i++) list = list.tail;
    return list.head;
  }

  @Override
  public int size() {
    return size;
  }
}
