// Stand-in for the host's key of semantic (model) elements: a name and the keys it is a kind of.
package com.intellij.semantic;

import java.util.List;

public final class SemKey<T> {
  private final String name;
  private final List<SemKey<?>> supers;

  private SemKey(String name, SemKey<?>... supers) {
    this.name = name;
    this.supers = List.of(supers);
  }

  public static <T> SemKey<T> createKey(String name, SemKey<? super T>... supers) {
    return new SemKey<>(name, supers);
  }

  public <K extends T> SemKey<K> subKey(String name, SemKey<? super K>... otherSupers) {
    SemKey<?>[] supers = new SemKey<?>[otherSupers.length + 1];
    supers[0] = this;
    System.arraycopy(otherSupers, 0, supers, 1, otherSupers.length);
    return new SemKey<>(name, supers);
  }

  /** Whether this key is [key] or one of its sub-keys. */
  public boolean isKindOf(SemKey<?> key) {
    if (key == this) return true;
    for (SemKey<?> parent : supers) {
      if (parent.isKindOf(key)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return name;
  }
}
