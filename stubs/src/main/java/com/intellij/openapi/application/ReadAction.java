// Stand-in for the host's read actions, run under the application's read lock.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class ReadAction {
  private ReadAction() {
  }

  public static <T> T compute(Computable<T> computation) {
    return ApplicationManager.getApplication().runReadAction(computation);
  }

  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task, null);
  }

  /** A read action run on an executor whose result is then handed to the EDT. */
  public static final class NonBlockingReadAction<T> {
    private final Callable<? extends T> task;
    private final Consumer<? super T> onUiThread;

    private NonBlockingReadAction(Callable<? extends T> task, Consumer<? super T> onUiThread) {
      this.task = task;
      this.onUiThread = onUiThread;
    }

    public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> consumer) {
      return new NonBlockingReadAction<>(task, consumer);
    }

    public CompletableFuture<T> submit(Executor executor) {
      CompletableFuture<T> result = new CompletableFuture<>();
      executor.execute(() -> {
        try {
          T value = ApplicationManager.getApplication().runReadAction((Computable<T>)() -> {
            try {
              return task.call();
            }
            catch (Exception e) {
              throw new RuntimeException(e);
            }
          });
          if (onUiThread == null) result.complete(value);
          else ApplicationManager.getApplication().invokeLater(() -> {
            onUiThread.accept(value);
            result.complete(value);
          });
        }
        catch (Throwable t) {
          result.completeExceptionally(t);
        }
      });
      return result;
    }
  }
}
