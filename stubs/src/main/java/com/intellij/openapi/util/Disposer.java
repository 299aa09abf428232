// Stand-in for the host's Disposer: a tree of disposables, children released before their parent.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Boolean> disposed = new IdentityHashMap<>();

  private Disposer() {
  }

  /** A disposable that does nothing itself; its children go with it. */
  public static Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static Disposable newDisposable(String debugName) {
    return new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  public static synchronized boolean isDisposed(Disposable disposable) {
    return disposed.containsKey(disposable);
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    children.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  /** A new disposable that goes with [parent]. */
  public static Disposable newDisposable(Disposable parent, String debugName) {
    // The debug name is ignored here, so toString gives newDisposable, unlike the platform, which
    // names the disposable by it.
    Disposable disposable = newDisposable();
    register(parent, disposable);
    return disposable;
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> own;
    synchronized (Disposer.class) {
      if (disposed.put(disposable, true) != null) return;
      own = children.remove(disposable);
    }
    if (own != null) {
      for (int i = own.size() - 1; i >= 0; i--) dispose(own.get(i));
    }
    disposable.dispose();
  }
}
