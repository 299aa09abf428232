/*
 * A history record that keeps one entry's text, name, creation date, key and modification date;
 * the Date objects are kept as passed, not copied.
 */
package com.intellij.ide.history.model;

import com.intellij.history.api.HistoryRecord;

import java.util.Date;

/** A record of a history entry at one moment. */
public final class EntrySnapshot implements HistoryRecord {
  private final String text;
  private final String name;
  private final Date created;
  private final long key;
  private final Date modified;

  public EntrySnapshot(String text, String name, Date created, long key, Date modified) {
    this.text = text;
    this.name = name;
    this.created = created;
    this.key = key;
    this.modified = modified;
  }
}
