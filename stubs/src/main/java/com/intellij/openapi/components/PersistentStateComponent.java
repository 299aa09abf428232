// Stand-in for the host's component with a state; the container calls initializeComponent once it is created.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);

  default void initializeComponent() {
  }
}
