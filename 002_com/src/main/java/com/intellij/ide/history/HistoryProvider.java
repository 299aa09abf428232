package com.intellij.ide.history;

import com.intellij.history.api.HistoryRecord;
import com.intellij.ide.history.model.BuildInfo;
import com.intellij.ide.history.model.EntryDetails;

import java.util.Date;

/** An entry of the file history as the history view reads it; the long and char parameters are call keys. */
public interface HistoryProvider {
  boolean isHidden(long key, char position);

  HistoryRecord newRecord(String text, long key);

  BuildInfo newEntry(String name, long type, String path, String buildPath, long position, int version,
                     String timing, String os, String user);

  EntryMatcher createFilter();

  EntryDetails getInfo(long key);

  /**
   * Returns an int, so a size past Integer.MAX_VALUE cannot be returned.
   */
  int getSize(long key);

  ProjectRef getProject(long key);

  Date getModified(long key);
}
