// Stand-in for the host's component whose state is one immutable value, replaced as a whole.
package com.intellij.openapi.components;

import java.util.function.Function;

public abstract class SerializablePersistentStateComponent<T> implements PersistentStateComponent<T> {
  private volatile T state;

  protected SerializablePersistentStateComponent(T state) {
    this.state = state;
  }

  @Override
  public T getState() {
    return state;
  }

  @Override
  public void loadState(T state) {
    this.state = state;
  }

  protected synchronized void updateState(Function<T, T> updateFunction) {
    state = updateFunction.apply(state);
  }
}
