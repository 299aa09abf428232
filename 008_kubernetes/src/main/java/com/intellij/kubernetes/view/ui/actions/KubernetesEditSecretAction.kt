/*
 * Edits the selected Secret through a dialog. The base class supplies the API model. If the dialog
 * is confirmed, a replacement Secret is built from the dialog's entries, dumped to in-memory YAML
 * and scheduled for apply on the model's coroutine scope.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.ui.secret.FileSecretEntry
import com.intellij.kubernetes.view.ui.secret.KeyValueEntry
import com.intellij.kubernetes.view.ui.secret.KubernetesEditSecretDialog
import com.intellij.kubernetes.view.ui.secret.SecretEntry
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.testFramework.LightVirtualFile
import io.kubernetes.client.openapi.models.V1Secret
import io.kubernetes.client.util.Yaml
import kotlinx.coroutines.launch

class KubernetesEditSecretAction : KubernetesModelBasedDumbAwareAction() {

  /**
   * Left empty, so visibility and enablement come only from the base class checks.
   */
  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {}

  private val EXTRACT_RESOURCE_ERROR = "failed to extract secret resource from event"

  /**
   * Throws NullPointerException when there is no selected item or getResource yields null. The
   * cast below throws ClassCastException for a non-Secret resource.
   */
  private fun extractSecretFromEvent(event: AnActionEvent): V1Secret {
    val selectedItem = event.dataContext.getData(PlatformDataKeys.SELECTED_ITEM)
      ?: throw NullPointerException("$EXTRACT_RESOURCE_ERROR: selected item is null")
    val resource = getResource(selectedItem)
      ?: throw NullPointerException("$EXTRACT_RESOURCE_ERROR: selected item's resource is null. Selected item: $selectedItem")

    return resource as V1Secret
  }

  override fun actionPerformed(apiModel: KubernetesApiModelInterface, event: AnActionEvent) {
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(apiModel.project, "edit-secret")
    val currentSecret = extractSecretFromEvent(event)
    val editSecretDialog = KubernetesEditSecretDialog(currentSecret, apiModel)
    // A cancelled dialog returns before any coroutine is launched, so nothing is applied.
    if (!editSecretDialog.showAndGet()) return

    apiModel.coroutineScope.launch {

      val newSecret =
        V1Secret().apply {
          apiVersion = currentSecret.apiVersion
          kind = currentSecret.kind
          type = currentSecret.type
          // The existing metadata object is reused, so the apply targets the same name and
          // namespace. Only the data map is rebuilt from the dialog.
          metadata = currentSecret.metadata
          // The whole data map is replaced, so keys removed in the dialog are absent from the
          // applied Secret. If two entries share a key, associateBy keeps the last one.
          data = editSecretDialog
            .getSecretData()
            .associateBy(SecretEntry::key) {
              when (it) {
                is KeyValueEntry -> it.getValueBytes()
                is FileSecretEntry -> it.fileBytes()
              }
            }
        }

      apiModel.scheduleApply(
        listOf(
          LightVirtualFile("${newSecret.metadata!!.name}.yaml", Yaml.dump(newSecret))
        )
      )
    }
  }

}
