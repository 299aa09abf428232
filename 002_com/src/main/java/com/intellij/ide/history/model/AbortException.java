package com.intellij.ide.history.model;

/** Ends the classification of an entry without a result. */
public final class AbortException extends RuntimeException {
}
