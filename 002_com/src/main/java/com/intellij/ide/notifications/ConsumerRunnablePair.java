package com.intellij.ide.notifications;

import com.intellij.openapi.application.Application;

import java.util.function.Consumer;

/** Hands the application to the consumer, or runs the runnable when the application is disposed. */
final class ConsumerRunnablePair implements ApplicationCallback {
  /**
   * A raw Consumer takes the application unchecked, so the consumer's type must accept an
   * Application.
   */
  private final Consumer consumer;
  private final Runnable runnable;

  ConsumerRunnablePair(Consumer consumer, Runnable runnable) {
    this.consumer = consumer;
    this.runnable = runnable;
  }

  @Override
  public void accept(Application application) {
    consumer.accept(application);
  }

  @Override
  public void onDisposed(long key) {
    // The key is ignored, so every disposal runs the same runnable.
    runnable.run();
  }
}
