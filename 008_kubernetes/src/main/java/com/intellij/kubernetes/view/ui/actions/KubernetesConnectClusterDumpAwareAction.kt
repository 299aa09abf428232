/*
 * Single action that connects to or disconnects from the current cluster, depending on the model's
 * cluster status. update runs on a background thread and picks icon and text from that status.
 * actionPerformed launches the disconnect or connect in the model's coroutine scope and, after a
 * connect that succeeds, records the context in global settings.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.AnimatedIcon
import kotlinx.coroutines.launch

internal class KubernetesConnectClusterDumpAwareAction : DumbAwareAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  private fun getApiModel(e: AnActionEvent): KubernetesApiModelInterface? = e.apiModel

  override fun update(e: AnActionEvent) {
    // With no model or no status yet, the presentation is left unchanged and super.update is not
    // reached.
    val model = getApiModel(e) ?: return
    val status = model.clusterStatus?.value ?: return
    val presentation = e.presentation
    when (status) {
      KubernetesApiModel.Connected -> {
        presentation.icon = AllIcons.Actions.Suspend
        presentation.text = KubernetesBundle.message("action.disconnect.text")
      }
      // Failed and not-connected both offer to connect again; the text is reset to the action's own text.
      KubernetesApiModel.FailedToConnect, KubernetesApiModel.NotConnected -> {
        presentation.icon = AllIcons.Actions.Execute
        presentation.text = templatePresentation.text
      }
      is KubernetesApiModel.Connecting -> {
        presentation.icon = AnimatedIcon.Default.INSTANCE
        presentation.text = KubernetesBundle.message("action.connecting.text")
      }
    }
    super.update(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    LOG.info("Connect cluster action invoked")
    val apiModel = e.apiModel ?: return
    // Disconnects only when the model is connected and the proxy is running; connected without a
    // proxy is logged as an error and nothing is launched.
    if (apiModel.isConnected && apiModel.proxy.proxyIsRunning) {
      apiModel.coroutineScope.launch {
        apiModel.disconnectCluster(KubernetesApiModel.NotConnected)
      }
    }
    else if (apiModel.isConnected && !apiModel.proxy.proxyIsRunning) {
      LOG.error("When cluster connected proxy have to be running")
    } else {
      // A click while a connection attempt is in progress does nothing, so attempts never overlap.
      if (apiModel.clusterStatus.value is KubernetesApiModel.Connecting) return
      apiModel.coroutineScope.launch {
        apiModel.tryConnectToCluster()
        // Checked after tryConnectToCluster returns, so only an attempt that ended connected is
        // saved.
        if (apiModel.isConnected) {
          saveClusterConnectionToSetting(apiModel)
        }
      }
    }
  }
}
