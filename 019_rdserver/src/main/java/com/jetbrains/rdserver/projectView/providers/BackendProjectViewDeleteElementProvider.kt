/*
 * Deletes the still-valid PSI elements that the data context holds.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.application.ApplicationManager

/** Deletes the PSI elements of a client's project-view selection. */
internal object BackendProjectViewDeleteElementProvider : DeleteProvider {
  /**
   * True when at least one element is still valid; an absent array gives false.
   */
  override fun canDeleteElement(dataContext: DataContext): Boolean =
    dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY).orEmpty().any { it.isValid }

  override fun deleteElement(dataContext: DataContext) {
    val elements = dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY).orEmpty().filter { it.isValid }
    // All deletions run in one write action, after invalid elements have been filtered out.
    ApplicationManager.getApplication().runWriteAction { elements.forEach { it.delete() } }
  }
}
