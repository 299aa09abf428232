// Stand-in for the host's shared executors: a cached pool and a scheduler of daemon threads.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AppExecutorUtil {
  private static final ExecutorService POOL = Executors.newCachedThreadPool(AppExecutorUtil::daemon);
  /**
   * One thread here runs every task, so a slow task delays the others; the platform's scheduler
   * hands due tasks to its pool.
   */
  private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(AppExecutorUtil::daemon);

  private AppExecutorUtil() {
  }

  private static Thread daemon(Runnable runnable) {
    Thread thread = new Thread(runnable, "AppExecutorUtil thread");
    thread.setDaemon(true);
    return thread;
  }

  public static ExecutorService getAppExecutorService() {
    return POOL;
  }

  public static ScheduledExecutorService getAppScheduledExecutorService() {
    return SCHEDULER;
  }
}
