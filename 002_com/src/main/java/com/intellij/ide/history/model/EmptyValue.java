package com.intellij.ide.history.model;

/** The empty value that a session checker is asked to accept. */
public final class EmptyValue {
}
