// Stand-in for the host's history record type: a marker for entries the history view shows.
package com.intellij.history.api;

public interface HistoryRecord {
}
