// Stand-in for the host's data context of given values.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.HashMap;
import java.util.Map;

public final class SimpleDataContext {
  private SimpleDataContext() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private final Map<String, Object> values = new HashMap<>();

    public <T> Builder add(DataKey<? super T> key, T value) {
      if (value != null) values.put(key.getName(), value);
      return this;
    }

    public DataContext build() {
      Map<String, Object> copy = Map.copyOf(values);
      return copy::get;
    }
  }
}
