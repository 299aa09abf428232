/*
 * Declares an extension point for implementations that build an ActionTimestampSet, either from a
 * DataContext or from an ActionTimestampSetModel.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionTimestampSetModel

interface BackendActionTimestampProvider {
  companion object {
    /**
     * Implementations are looked up through this extension point.
     */
    val EP: ExtensionPointName<BackendActionTimestampProvider> = ExtensionPointName<BackendActionTimestampProvider>("")
  }

  fun createSet(dataContext: DataContext): ActionTimestampSet
  fun createSet(setModel: ActionTimestampSetModel): ActionTimestampSet
}
