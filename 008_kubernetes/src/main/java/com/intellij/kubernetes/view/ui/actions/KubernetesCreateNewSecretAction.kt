/*
 * Creates an opaque secret in three steps: a name prompt, the Edit Secret dialog for its keys,
 * then a coroutine on the model's scope that fills the secret's data and hands it to the model's
 * scheduled apply as an in-memory YAML file. The prompt and the dialog run on the calling thread,
 * while the data is gathered inside the launched coroutine, so values given as files are read only
 * after the dialog has closed.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.secret.FileSecretEntry
import com.intellij.kubernetes.view.ui.secret.KeyValueEntry
import com.intellij.kubernetes.view.ui.secret.KubernetesEditSecretDialog
import com.intellij.kubernetes.view.ui.secret.SecretEntry
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import com.intellij.testFramework.LightVirtualFile
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.util.Yaml
import kotlinx.coroutines.launch

/**
 * Asks a new secret's name, then its keys in the Edit Secret dialog; OK applies it in the model's namespace.
 */
class KubernetesCreateNewSecretAction : KubernetesModelBasedDumbAwareAction() {

  /**
   * Leaves the presentation as it was given, whatever enablement it already has.
   */
  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {}

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "create-secret")
    val name = Messages.showInputDialog(apiModel.project, KubernetesBundle.message("KubernetesCreateNewSecretAction.name.message"),
                                        KubernetesBundle.message("KubernetesCreateNewSecretAction.title"), null)
    // A cancelled prompt gives null and a blank name is refused; any other name is trimmed, so "
    // db " becomes "db".
    if (name.isNullOrBlank()) return
    val secret = V1Secret().apiVersion("v1").kind("Secret").type("Opaque").metadata(V1ObjectMeta().name(name.trim()))
    val dialog = KubernetesEditSecretDialog(secret, apiModel)
    // Cancelling the dialog drops the secret, and nothing is sent to the cluster.
    if (!dialog.showAndGet()) return

    apiModel.coroutineScope.launch {
      // Each entry's key maps to raw bytes; associateBy keeps the last entry of a repeated key, so
      // lines a=1 then a=2 store a as 2.
      secret.data = dialog.getSecretData().associateBy(SecretEntry::key) {
        when (it) {
          is KeyValueEntry -> it.getValueBytes()
          is FileSecretEntry -> it.fileBytes()
        }
      }
      // no namespace in the file: the apply puts the secret in the model's namespace
      apiModel.scheduleApply(listOf(LightVirtualFile("${secret.metadata!!.name}.yaml", Yaml.dump(secret))))
    }
  }
}
