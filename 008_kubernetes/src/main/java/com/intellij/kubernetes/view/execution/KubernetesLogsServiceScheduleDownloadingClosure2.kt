/*
 * Suspendable function object that, given a deployment and a target path, asks the held API model
 * to download that deployment's log to that path.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.kubernetes.api.KubernetesApiModelInterface

import io.kubernetes.client.openapi.models.V1Deployment

import java.nio.file.Path

internal class KubernetesLogsServiceScheduleDownloadingClosure2(
  private val apiModel: KubernetesApiModelInterface
) : suspend (V1Deployment, Path) -> Unit {

  override suspend fun invoke(deployment: V1Deployment, path: Path) {
    apiModel.downloadDeploymentLog(deployment, path)
  }
}
