// Stand-in for the host's read actions, run under the application's read lock.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class ReadAction {
  private ReadAction() {
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> computation) throws E {
    return ApplicationManager.getApplication().runReadAction((Computable<T>)() -> {
      try {
        return computation.compute();
      }
      catch (Throwable e) {
        throw ReadAction.<RuntimeException>rethrow(e);
      }
    });
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> E rethrow(Throwable e) throws E {
    throw (E)e;
  }

  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task, null, null);
  }

  /** A read action of a runnable (typed so that a lambda goes to the Callable form). */
  public static <R extends Runnable> NonBlockingReadAction<Void> nonBlocking(R task) {
    return new NonBlockingReadAction<>(() -> {
      task.run();
      return null;
    }, null, null);
  }

  /** A read action run on an executor whose result is then handed to the EDT; dropped once it expires. */
  public static final class NonBlockingReadAction<T> {
    private final Callable<? extends T> task;
    private final Consumer<? super T> onUiThread;
    private final BooleanSupplier expired;

    private NonBlockingReadAction(Callable<? extends T> task, Consumer<? super T> onUiThread, BooleanSupplier expired) {
      this.task = task;
      this.onUiThread = onUiThread;
      this.expired = expired;
    }

    public NonBlockingReadAction<T> expireWhen(BooleanSupplier condition) {
      return new NonBlockingReadAction<>(task, onUiThread, condition);
    }

    /** The stand-in's documents are committed at once. */
    public NonBlockingReadAction<T> withDocumentsCommitted(com.intellij.openapi.project.Project project) {
      return this;
    }

    private boolean isExpired() {
      return expired != null && expired.getAsBoolean();
    }

    public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> consumer) {
      // The modality is ignored in this stub; the consumer later runs through plain invokeLater.
      return new NonBlockingReadAction<>(task, consumer, expired);
    }

    public CompletableFuture<T> submit(Executor executor) {
      CompletableFuture<T> result = new CompletableFuture<>();
      executor.execute(() -> {
        if (isExpired()) {
          result.cancel(false);
          return;
        }
        try {
          // The task runs once under the blocking read lock in this stub, whereas IntelliJ cancels
          // a non-blocking read when a write action is pending and restarts it.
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
            // Once expired, the consumer is skipped but the future still completes with the value,
            // whereas IntelliJ cancels it.
            if (!isExpired()) onUiThread.accept(value);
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
