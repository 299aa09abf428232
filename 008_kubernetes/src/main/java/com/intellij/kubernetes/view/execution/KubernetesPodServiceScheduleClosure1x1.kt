/*
 * Hands a started process to the panel, which attaches it to its console. Each instance serves one
 * panel.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.view.ui.KubernetesConsoleViewPanel

/** Shows the started process in the panel's console. */
internal class KubernetesPodServiceScheduleClosure1x1(private val panel: KubernetesConsoleViewPanel<*>) : (ProcessHandler) -> Unit {
  override fun invoke(processHandler: ProcessHandler) {
    panel.attachProcess(processHandler)
  }
}
