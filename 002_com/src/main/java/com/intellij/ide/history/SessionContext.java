package com.intellij.ide.history;

import java.util.Date;

/** What a history entry is read from: the project, the modification date, the hidden flag and the size. */
public final class SessionContext {
  private final String projectName;
  private final Date modified;
  private final boolean hidden;
  private final int size;

  /**
   * Stores the Date reference as given, so later changes to the caller's Date show here.
   */
  public SessionContext(String projectName, Date modified, boolean hidden, int size) {
    this.projectName = projectName;
    this.modified = modified;
    this.hidden = hidden;
    this.size = size;
  }
}
