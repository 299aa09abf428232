// Stand-in for the host's typed key of user data.
package com.intellij.openapi.util;

public final class Key<T> {
  private final String name;

  private Key(String name) {
    this.name = name;
  }

  public static <T> Key<T> create(String name) {
    return new Key<>(name);
  }

  /** The data [holder] keeps under this key, or null. */
  public T get(UserDataHolder holder) {
    return holder == null ? null : holder.getUserData(this);
  }

  @Override
  public String toString() {
    return name;
  }
}
