package com.intellij.ide.history.model;

/** A client session entry of the history, checked against the project. */
public class ClientSession extends EntryReference {
}
