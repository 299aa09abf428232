// Stand-in for the host's logger: appends each record to the host log file under PathManager's log folder.
package com.intellij.openapi.diagnostic;

import com.intellij.openapi.application.PathManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

/**
 * Each call formats one line and appends it straight to host.log, rather than handing it to a
 * configurable logging backend as the platform's logger does; a system property switches debug.
 */
public class Logger {
  private final String category;

  protected Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public boolean isDebugEnabled() {
    return Boolean.getBoolean("host.log.debug");
  }

  public boolean isTraceEnabled() {
    // Trace follows the debug switch here, whereas the platform's logger checks the trace level on
    // its own.
    return isDebugEnabled();
  }

  public void trace(String message) {
    if (isTraceEnabled()) write("TRACE", message, null);
  }

  public void trace(Throwable t) {
    if (isTraceEnabled()) write("TRACE", String.valueOf(t), t);
  }

  public void debug(String message) {
    if (isDebugEnabled()) write("DEBUG", message, null);
  }

  public void info(String message) {
    write("INFO", message, null);
  }

  public void info(Throwable t) {
    write("INFO", t.getMessage(), t);
  }

  public void warn(String message) {
    write("WARN", message, null);
  }

  public void warn(String message, Throwable t) {
    write("WARN", message, t);
  }

  public void debug(String message, Throwable t) {
    if (isDebugEnabled()) write("DEBUG", message, t);
  }

  public void warn(Throwable t) {
    write("WARN", String.valueOf(t.getMessage()), t);
  }

  /** A warning with the message; the stack trace only when debug is on. */
  public void warnWithDebug(String message, Throwable t) {
    write("WARN", message, isDebugEnabled() ? t : null);
  }

  public void error(Throwable t) {
    write("ERROR", String.valueOf(t.getMessage()), t);
  }

  public void error(String message) {
    write("ERROR", message, null);
  }

  public void error(String message, Throwable t) {
    write("ERROR", message, t);
  }

  public void error(String message, Attachment... attachments) {
    StringBuilder text = new StringBuilder(message);
    for (Attachment attachment : attachments) text.append(System.lineSeparator()).append(attachment.path()).append(':').append(System.lineSeparator()).append(attachment.content());
    write("ERROR", text.toString(), null);
  }

  private void write(String level, String message, Throwable t) {
    StringWriter text = new StringWriter();
    text.append(LocalDateTime.now().toString()).append(' ').append(level).append(" - ").append(category).append(" - ")
      .append(message).append(System.lineSeparator());
    if (t != null) t.printStackTrace(new PrintWriter(text));
    Path file = PathManager.getLogDir().resolve("host.log");
    synchronized (Logger.class) {
      try {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text.toString(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      }
      catch (IOException e) {
        System.err.print(text);
      }
    }
  }
}
