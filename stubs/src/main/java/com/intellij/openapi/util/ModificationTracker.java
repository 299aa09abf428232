// Stand-in for the host's modification tracker: a count that grows with each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
  ModificationTracker NEVER_CHANGED = () -> 0;

  long getModificationCount();
}
