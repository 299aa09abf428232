// Stand-in for the host's JAM converter of an attribute's text to a value and back.
package com.intellij.jam;

public abstract class JamConverter<T> {
  public abstract T fromString(String s, JamStringAttributeElement<T> context);

  public String toString(T value, JamElement context) {
    return value == null ? null : value.toString();
  }
}
