package com.intellij.ide.history.model;

import java.util.Date;

/** Ends the classification of an entry with the entry's date. */
public final class DateResult extends RuntimeException {
  private final long key;
  private final Date date;

  /**
   * Carries a result out through an exception; the Date is kept as given, not copied.
   */
  public DateResult(long key, Date date) {
    this.key = key;
    this.date = date;
  }
}
