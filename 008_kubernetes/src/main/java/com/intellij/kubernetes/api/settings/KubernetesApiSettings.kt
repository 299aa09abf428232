package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.api.ContextKey
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

/** The cluster settings of the IDE: the kubectl to run, the kubeconfig files to read, the contexts once connected. */
@Service(Service.Level.APP)
class KubernetesApiGlobalSettings {
  @Volatile
  var kubectlPath: String = "kubectl"

  @Volatile
  var telepresencePath: String = "telepresence"

  /** The kubeconfig files to read; when empty, those of the KUBECONFIG variable, else ~/.kube/config. */
  @Volatile
  var kubeConfigPaths: List<String> = emptyList()

  /**
   * A concurrent key set, so threads can read and change it without a lock.
   */
  val connectedClusters: MutableSet<String> = ConcurrentHashMap.newKeySet()

  @Volatile
  var refreshResourcesAfterActionConfig: Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesApiGlobalSettings = service()
  }
}

/** The cluster settings of a project: the contexts shown, and the files that the user said are no kubeconfig. */
@Service(Service.Level.PROJECT)
class KubernetesApiProjectSettings {
  /**
   * Files are kept by URL, so a file that is moved or renamed is no longer marked.
   */
  private val nonKubeConfigUrls: MutableSet<String> = ConcurrentHashMap.newKeySet()

  /** The contexts shown in the project; null until the user chose, when the kubeconfig's current context is shown. */
  @Volatile
  var configuredContexts: Set<ContextKey>? = null

  fun isMarkedNonKubeConfig(file: VirtualFile): Boolean = file.url in nonKubeConfigUrls

  fun markNonKubeConfig(file: VirtualFile) {
    nonKubeConfigUrls += file.url
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesApiProjectSettings = project.getService(KubernetesApiProjectSettings::class.java)
  }
}

/** The kubeconfig check that file-type decisions ask. */
internal object FileTypeOverrider
