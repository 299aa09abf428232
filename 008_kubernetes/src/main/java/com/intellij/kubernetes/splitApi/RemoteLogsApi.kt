package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.openapi.extensions.ExtensionPointName

/** Opens the event log of a cluster in an editor, where the IDE mode has such an editor. */
interface RemoteLogsApi {
  suspend fun openLogs(apiModel: KubernetesApiModelInterface)

  companion object {
    private val EP_NAME = ExtensionPointName<RemoteLogsApi>("com.intellij.kubernetes.remoteLogsApi")

    // The first registered extension. It is null when there is none, which callers must handle.
    fun getInstance(): RemoteLogsApi? = EP_NAME.extensionList.firstOrNull()
  }
}
