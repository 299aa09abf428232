// Stand-in for the host's fixed value.
package com.intellij.util.xml;

public record ReadOnlyGenericValue<T>(T getValue) implements GenericValue<T> {
  public static <T> GenericValue<T> getInstance(T value) {
    return new ReadOnlyGenericValue<>(value);
  }

  @Override
  public String getStringValue() {
    return getValue == null ? null : getValue.toString();
  }
}
