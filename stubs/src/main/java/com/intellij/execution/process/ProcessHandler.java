// Stand-in for the host's process handler: listeners get the start, each output text and the exit code.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch terminated = new CountDownLatch(1);
  private volatile boolean startNotified;
  private volatile Integer exitCode;

  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  public void startNotify() {
    startNotified = true;
    for (ProcessListener listener : listeners) listener.startNotified(new ProcessEvent(this, (String)null));
    startProcess();
  }

  /** Starts reading the process once listeners were told it started. */
  protected void startProcess() {
  }

  public boolean isStartNotified() {
    return startNotified;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener listener : listeners) listener.onTextAvailable(event, outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    if (this.exitCode != null) return;
    this.exitCode = exitCode;
    ProcessEvent event = new ProcessEvent(this, exitCode);
    for (ProcessListener listener : listeners) listener.processTerminated(event);
    terminated.countDown();
  }

  public boolean isProcessTerminated() {
    return exitCode != null;
  }

  public Integer getExitCode() {
    return exitCode;
  }

  public boolean waitFor(long timeoutMillis) {
    try {
      return terminated.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /**
   * Abstract here, whereas the host's handler implements destroyProcess itself, telling listeners
   * the process will terminate and then calling destroyProcessImpl, which subclasses supply.
   */
  public abstract void destroyProcess();

  public abstract OutputStream getProcessInput();
}
