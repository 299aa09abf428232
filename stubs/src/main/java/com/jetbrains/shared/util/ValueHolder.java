// Stand-in for the maker's keyed value holder: one mutable value (its members are reached through hidden call ids).
package com.jetbrains.shared.util;

public final class ValueHolder<V> {
  private volatile V value;

  public ValueHolder(long key, char position, V value) {
    this.value = value;
  }
}
