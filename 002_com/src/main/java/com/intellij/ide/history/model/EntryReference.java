package com.intellij.ide.history.model;

/** A reference to a history entry. */
public class EntryReference {
}
