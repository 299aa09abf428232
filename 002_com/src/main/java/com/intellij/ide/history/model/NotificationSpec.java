package com.intellij.ide.history.model;

/** A product notification: its kind, title, content, value, pause and actions. */
public interface NotificationSpec {
}
