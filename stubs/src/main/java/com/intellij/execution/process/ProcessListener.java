// Stand-in for the host's process listener.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/**
 * No processWillTerminate callback, unlike the host's listener.
 */
public interface ProcessListener {
  default void startNotified(ProcessEvent event) {
  }

  default void processTerminated(ProcessEvent event) {
  }

  default void onTextAvailable(ProcessEvent event, Key outputType) {
  }
}
