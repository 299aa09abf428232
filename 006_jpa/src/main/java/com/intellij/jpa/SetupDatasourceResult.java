package com.intellij.jpa;

/** How a data source setup fix ended. */
public enum SetupDatasourceResult {
  /**
   * JpaEventsCollector logs it through toString, so the constant names appear in the log.
   */
  ASSIGN_DATASOURCE, CANCEL
}
