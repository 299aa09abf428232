package com.intellij.ide.history.model;

/** An action of a product notification. */
public interface NotificationActionSpec {
}
