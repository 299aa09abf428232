/*
 * Holds the details of a file history entry: its project, creation and modification dates, a key,
 * its text, a path and a display path.
 */
package com.intellij.ide.history.model;

import com.intellij.ide.history.ProjectRef;

import java.util.Date;

/** The details of a file history entry: its project, dates, text and paths. */
public final class EntryInfo extends EntryDetails {
  private final ProjectRef project;
  private final Date created;
  private final Date modified;
  private final long key;
  private final String text;
  private final String path;
  private final String displayPath;

  /**
   * The Date arguments are kept as passed, so later changes the caller makes to them show here.
   */
  public EntryInfo(ProjectRef project, Date created, Date modified, long key, String text, String path, String displayPath) {
    this.project = project;
    this.created = created;
    this.modified = modified;
    this.key = key;
    this.text = text;
    this.path = path;
    this.displayPath = displayPath;
  }
}
