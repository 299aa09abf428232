/*
 * Downloads Kubernetes logs for a pod container or a deployment into a local file and hands the
 * resulting file to the UI thread. Both public entry points feed a shared generic launcher that
 * runs in the service's coroutine scope. It first builds a target path, either from the user's
 * answer in a save dialog or from a directory tree under a configured or scratch root. It then
 * runs the supplied download lambda and refreshes the virtual file system so the new file can be
 * found.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.ide.scratch.RootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.scratch.KubernetesRootType
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.vfs.sanitizeFileName
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileChooser.FileSaverDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Pod
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Service(Service.Level.PROJECT)
class KubernetesLogsService(
  internal val project: Project,
  private val coroutineScope: CoroutineScope
) {

  /**
   * The container name is passed as an extra path segment, so each container gets its own
   * subdirectory and file name.
   */
  fun scheduleDownloading(apiModel: KubernetesApiModelInterface, resource: V1Pod, container: KubernetesContainerObject, mapper: KubernetesResourceMapper<V1Pod, *>) {
    scheduleDownloading(apiModel, resource, mapper, container.name) { pod, path ->
      apiModel.downloadPodLog(pod, container, path)
    }
  }

  fun scheduleDownloading(apiModel: KubernetesApiModelInterface, resource: V1Deployment, mapper: KubernetesResourceMapper<V1Deployment, *>) {
    scheduleDownloading(
      apiModel,
      resource,
      mapper,
      download = KubernetesLogsServiceScheduleDownloadingClosure2(apiModel)
    )
  }

  /**
   * Extra segments are appended after the resource name, and the last segment becomes the log
   * file's base name.
   */
  private fun <T : KubernetesObject> scheduleDownloading(
    apiModel: KubernetesApiModelInterface,
    resource: T,
    mapper: KubernetesResourceMapper<T, *>,
    vararg additionalSegments: String,
    download: suspend (T, Path) -> Unit
  ) {
    coroutineScope.launch {
      // A null path means the save dialog was cancelled, so nothing is downloaded.
      val logFilePath = buildLogFilePath(resource, apiModel, mapper, *additionalSegments) ?: return@launch

      download(resource, logFilePath)

      // Refresh filesystem to load downloaded log file
      VirtualFileManager.getInstance().refreshWithoutFileWatcher(true)

      // Stops quietly if the file still cannot be found after the refresh.
      val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(logFilePath) ?: return@launch

      withContext(Dispatchers.EDT, KubernetesLogsServiceScheduleDownloadingClosure3x1(this@KubernetesLogsService, file))
    }
  }

  private suspend fun <T : KubernetesObject> buildLogFilePath(
    resource: T,
    apiModel: KubernetesApiModelInterface,
    mapper: KubernetesResourceMapper<T, *>,
    vararg additionalSegments: String
  ): Path? {
    val logsSettings = KubernetesLogsSettings.getInstance()
    // With timestamps enabled, the suffix is "-" plus the local time in yyyyMMdd-HHmmss form;
    // otherwise it is empty.
    val timestamp = if (logsSettings.timestampedLogName) "-" + SimpleDateFormat("yyyyMMdd-HHmmss").format(Date()) else ""
    // Metadata, namespace and name must be non-null, or a NullPointerException ends the coroutine
    // before any download starts.
    val metadata = resource.metadata!!
    val namespace = metadata.namespace!!
    val name = metadata.name!!
    // For example, context "ctx", namespace "ns", directory "d", name "web" and container "app"
    // give ctx/ns/d/web/app, with file name "app.log".
    val segments = listOf(apiModel.currentContext, namespace, mapper.directoryName, name, *additionalSegments)
      .map { it.sanitizeFileName() }

    val logFileName = segments.last() + timestamp + ".log"

    return buildLogFilePath(logsSettings, logFileName, segments)
  }

  suspend fun buildLogFilePath(
    logsSettings: KubernetesLogsSettings,
    logFileName: String,
    segments: List<String>
  ): Path? {
    // When asking the user, the segments are ignored and the chosen file is used as is; cancelling
    // yields null.
    if (logsSettings.askWhereToDownload) {
      // The dialog must be created and shown on the EDT, as required by createFileSaveDialog.
      val wrapper = withContext(Dispatchers.EDT) {
        createFileSaveDialog().save(logFileName)
      }
      return wrapper?.file?.toPath()
    }

    // A configured download path wins; otherwise the scratch root registered for
    // KubernetesRootType is used.
    val rootPath = logsSettings.downloadPath
                   ?: ScratchFileService.getInstance().getRootPath(RootType.findByClass(KubernetesRootType::class.java))

    // Each segment becomes a nested directory under the root, so the example above resolves to
    // root/ctx/ns/d/web/app/app.log.
    return segments.fold(Path.of(rootPath)) { path, segment -> path.resolve(segment) }
      .resolve(logFileName.sanitizeFileName())
  }

  @RequiresEdt
  private fun createFileSaveDialog(): FileSaverDialog {
    return FileChooserFactory.getInstance()
      .createSaveFileDialog(FileSaverDescriptor(KubernetesBundle.message("KubernetesPodContainerDownloadLogAction.title"), ""), project)
  }

  companion object {
    fun getInstance(project: Project): KubernetesLogsService {
      return project.service()
    }
  }
}
