/*
 * Package logger plus helpers that add or remove the model's current context in the global
 * connected-clusters setting, so connections made through the actions are kept.
 */
@file:JvmName("KubernetesConnectClusterDumpAwareActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesClusterConnectionManager
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.openapi.diagnostic.logger

/**
 * Logs under the connection manager class's category and is used by the actions in this package.
 */
internal val LOG = logger<KubernetesClusterConnectionManager>()

fun saveClusterConnectionToSetting(apiModel: KubernetesApiModelInterface) {
  KubernetesApiGlobalSettings.getInstance().let {
    it.connectedClusters += apiModel.currentContext
  }
}

fun removeClusterConnectionFromSetting(apiModel: KubernetesApiModelInterface) {
  KubernetesApiGlobalSettings.getInstance().let {
    it.connectedClusters -= apiModel.currentContext
  }
}
