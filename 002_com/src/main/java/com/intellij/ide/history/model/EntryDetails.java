package com.intellij.ide.history.model;

/** The details of a history entry. */
public abstract class EntryDetails {
}
