// Stand-in for the host's settable promise: its handlers run once it is resolved or rejected, at once if it already is.
package org.jetbrains.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AsyncPromise<T> implements Promise<T> {
  private final List<Consumer<? super T>> successHandlers = new ArrayList<>();
  private final List<Consumer<? super Throwable>> errorHandlers = new ArrayList<>();
  private boolean done;
  private T result;
  private Throwable error;

  public void setResult(T value) {
    List<Consumer<? super T>> handlers;
    synchronized (this) {
      if (done) return;
      done = true;
      result = value;
      handlers = new ArrayList<>(successHandlers);
    }
    handlers.forEach(h -> h.accept(value));
  }

  public void setError(Throwable value) {
    List<Consumer<? super Throwable>> handlers;
    synchronized (this) {
      if (done) return;
      done = true;
      error = value;
      handlers = new ArrayList<>(errorHandlers);
    }
    handlers.forEach(h -> h.accept(value));
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    synchronized (this) {
      if (!done) {
        successHandlers.add(handler);
        return this;
      }
    }
    if (error == null) handler.accept(result);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    synchronized (this) {
      if (!done) {
        errorHandlers.add(handler);
        return this;
      }
    }
    if (error != null) handler.accept(error);
    return this;
  }
}
