/*
 * Starts a port forwarding for the pod selected in the view. The action is visible only while a
 * pod node is selected, and that is what lets actionPerformed assert the descriptor and the pod's
 * name as non-null. One combo box model is shared between the action and the dialog. The action
 * seeds it with suggestions, the dialog writes the typed text into its selected item on OK, and
 * the action then reads that item back, records it in history and asks the forwarding service for
 * a process, whose errors a project service reports.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Forwards a local port to a port of the selected pod: asks both as `local:pod`, the pod's declared
 * ports suggested first, then the ones typed before; restart and stop then work on the forwarding.
 */
class KubernetesPodForwardPortsAction : KubernetesModelBasedDumbAwareAction() {

  override fun isVisible(event: AnActionEvent): Boolean = super.isVisible(event) && event.selectedPodDescriptor != null

  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) = Unit

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    val pod = event.selectedPodDescriptor!!.resource
    val ports = PortSuggestingComboBoxModel()
    // Each declared container port becomes a same-port pair, so containerPort 8080 gives
    // "8080:8080"; a pod without a spec or without ports suggests nothing.
    ports.suggest(pod.spec?.containers.orEmpty().flatMap { it.ports.orEmpty() }.map { "${it.containerPort}:${it.containerPort}" })
    if (!PortsDialog(apiModel, pod.metadata?.name, ports).showAndGet()) return
    // A missing or blank choice ends the action here even after OK; surrounding spaces are
    // trimmed, so " 9000:80 " becomes "9000:80".
    val mapping = (ports.selectedItem as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: return
    ports.addCurrentTextToHistory()
    // Only this one mapping is forwarded, and the namespace may be null.
    val forwarding = PortForwarding(pod.metadata!!.name!!, pod.metadata?.namespace, listOf(mapping))
    val process = KubernetesPortForwardingService.getInstance().getOrCreatePortForwarding(apiModel, forwarding, false)
    apiModel.project.service<KubernetesPortForwardingNotificationService>().subscribeOnProcessAndNotifyErrors(process)
  }

  private class PortsDialog(apiModel: KubernetesApiModelInterface, podName: String?, private val ports: PortSuggestingComboBoxModel) :
    DialogWrapper(apiModel.project) {
    private val comboBox = ComboBox<String>().apply {
      model = ports
      isEditable = true
    }

    init {
      title = KubernetesBundle.message("KubernetesPodForwardPortsAction.title", podName)
      // init builds the dialog through createCenterPanel, which is safe here because the comboBox
      // property above is initialized before this block runs.
      init()
    }

    override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
      add(JLabel(KubernetesBundle.message("KubernetesPodForwardPortsAction.ports")), BorderLayout.NORTH)
      add(comboBox, BorderLayout.CENTER)
    }

    /** What is typed in the field is the chosen item. */
    override fun doOKAction() {
      (comboBox.editor.item as? String)?.takeIf { it.isNotBlank() }?.let { ports.selectedItem = it }
      // The model is updated before the base class closes the dialog, so when showAndGet returns
      // true the action already sees the typed value.
      super.doOKAction()
    }
  }
}
