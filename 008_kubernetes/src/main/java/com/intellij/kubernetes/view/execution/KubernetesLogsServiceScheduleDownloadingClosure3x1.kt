/*
 * Suspendable function object, called with a coroutine scope, that opens the held virtual file in
 * an editor of the logs service's project.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.OpenSourceUtil

import kotlinx.coroutines.CoroutineScope

internal class KubernetesLogsServiceScheduleDownloadingClosure3x1(
  private val logsService: KubernetesLogsService,
  private val virtualFile: VirtualFile
) : suspend (CoroutineScope) -> Unit {

  // Opens the downloaded log file in an editor
  override suspend fun invoke(scope: CoroutineScope) {
    OpenSourceUtil.navigate(true, true, OpenFileDescriptor(logsService.project, virtualFile))
  }
}
