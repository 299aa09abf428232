/*
 * Deletes each resource in the map through the API model, passing its mapper's entity, and
 * collects the message each delete returns. The collected messages are shown as one warning
 * notification, and the model is refreshed if the global setting asks for it. The first failure
 * stops the loop; it is held until the messages are reported, then rethrown.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

internal class KubernetesDeleteResourceProviderDeleteResourcesClosure(
  private val resourcesToMappers: Map<KubernetesObject, KubernetesResourceMapper<KubernetesObject, *>>,
  private val apiModel: KubernetesApiModelInterface,
  private val project: Project
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val buffer: MutableList<String> = mutableListOf()
    // messages collected so far are reported before a failure is rethrown
    val throwable: Throwable? = runCatching {
      for ((resource, mapper) in resourcesToMappers) {
        val message = apiModel.delete(resource, mapper.entity)
        buffer.add(message)
      }
    }.exceptionOrNull()

    // An empty buffer skips both the notification and the refresh. This happens with an empty map,
    // or when the first delete fails.
    if (buffer.isNotEmpty()) {
      KubernetesNotificationManager
        .getInstance(project)
        .reportWarning(buffer.joinToString("\n"))

      if (KubernetesApiGlobalSettings.getInstance().refreshResourcesAfterActionConfig) {
        apiModel.refresh()
      }
    }

    throwable?.let {
      throw it
    }
  }
}
