/*
 * Lets copy, cut and paste in a client's project view act on the PSI elements behind the nodes
 * given to it.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import javax.swing.JComponent

/** Copy, cut and paste of the PSI elements of a client's project-view selection. */
internal class BackendProjectViewDataProviderDataSnapshotDelegatorClosure(
  private val named: List<ProjectViewNode<*>>?,
  private val provider: BackendProjectViewDataProvider,
  project: Project,
  keyReceiver: JComponent,
) : CopyPasteDelegator(project, keyReceiver) {
  /**
   * Only nodes whose value is a PsiElement count; a null list selects nothing.
   */
  override fun getSelectedElements(): Array<PsiElement> = named.orEmpty().mapNotNull { it.value as? PsiElement }.toTypedArray()
}
