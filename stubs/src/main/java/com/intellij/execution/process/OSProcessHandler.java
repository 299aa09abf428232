// Stand-in for the host's handler of an operating-system process: reads its output into listeners until it ends.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class OSProcessHandler extends ProcessHandler {
  private final Process process;
  private final String commandLine;

  public OSProcessHandler(Process process, String commandLine) {
    this.process = process;
    this.commandLine = commandLine;
  }

  public Process getProcess() {
    return process;
  }

  public String getCommandLine() {
    return commandLine;
  }

  @Override
  protected void startProcess() {
    Thread out = reader(process.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(process.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int code = process.waitFor();
        out.join();
        err.join();
        notifyProcessTerminated(code);
      }
      catch (InterruptedException e) {
        notifyProcessTerminated(-1);
      }
    }, "process waiter: " + commandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key<String> type) {
    Thread thread = new Thread(() -> {
      // Output is always decoded as UTF-8 here, whereas the host's handler uses the charset it was
      // given or the platform default.
      try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        char[] buffer = new char[8192];
        int read;
        while ((read = reader.read(buffer)) >= 0) {
          if (read > 0) notifyTextAvailable(new String(buffer, 0, read), type);
        }
      }
      catch (IOException ignored) {
      }
    }, "process reader: " + commandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  public void destroyProcess() {
    process.descendants().forEach(ProcessHandle::destroy);
    process.destroy();
  }

  @Override
  public OutputStream getProcessInput() {
    return process.getOutputStream();
  }
}
