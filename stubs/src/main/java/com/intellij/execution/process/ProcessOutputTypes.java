// Stand-in for the host's kinds of process output.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  public static final Key<String> SYSTEM = Key.create("system");
  public static final Key<String> STDOUT = Key.create("stdout");
  public static final Key<String> STDERR = Key.create("stderr");

  private ProcessOutputTypes() {
  }
}
