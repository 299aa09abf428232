// Stand-in for the host's executor of tasks on the EDT: a scheduled task waits on a timer thread, then runs on the EDT.
package com.intellij.util.concurrency;

import javax.swing.SwingUtilities;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EdtExecutorService {
  private static final ScheduledExecutorService INSTANCE = new ScheduledThreadPoolExecutor(1, r -> {
    Thread thread = new Thread(r, "EDT scheduler");
    thread.setDaemon(true);
    return thread;
  }) {
    // Only this method reaches the EDT here.
    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
      return super.schedule(() -> SwingUtilities.invokeLater(command), delay, unit);
    }
  };

  private EdtExecutorService() {
  }

  public static ScheduledExecutorService getScheduledExecutorInstance() {
    return INSTANCE;
  }
}
