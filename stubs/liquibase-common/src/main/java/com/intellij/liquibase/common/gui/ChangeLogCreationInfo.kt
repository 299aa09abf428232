// Stand-in for the liquibase-common plugin's choice of what to diff: the source unit and the target data source.
package com.intellij.liquibase.common.gui

interface ChangeLogCreationInfo {
  val selectedPersistenceUnit: String?
  val targetDataSourceId: String?

  /** Asks the user; true when confirmed. */
  fun showAndGet(): Boolean
}
