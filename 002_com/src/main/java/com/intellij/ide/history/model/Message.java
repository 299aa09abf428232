package com.intellij.ide.history.model;

/** A value that a session checker is asked to accept. */
public final class Message {
  private final String text;

  /**
   * Keeps the text as given, with no null check.
   */
  public Message(String text) {
    this.text = text;
  }
}
