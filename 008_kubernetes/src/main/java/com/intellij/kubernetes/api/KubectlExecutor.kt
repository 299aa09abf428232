package com.intellij.kubernetes.api

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesListObject
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path

/**
 * Runs the cluster commands of a project. This base runs none; [KubectlExecutorImpl] runs them with
 * kubectl, against the merged kubeconfig at [configurationPath].
 */
open class KubectlExecutor(val project: Project) {

  /** The kubeconfig that the commands read: every kubeconfig file of the provider, merged. */
  open val configurationPath: Path
    get() = PathManager.getSystemDir().resolve("kubernetes").resolve("kubeconfig-" + project.locationHash() + ".yaml")

  open suspend fun <L : KubernetesListObject> list(context: Context, entity: KubernetesEntity<*, L>, namespace: String?): L? =
    unsupported()

  /** The object as text: YAML, or what `describe` tells of it. */
  open suspend fun read(context: Context, entity: KubernetesEntity<*, *>, name: String, namespace: String?, describe: Boolean): String =
    unsupported()

  open suspend fun delete(context: Context, entity: KubernetesEntity<*, *>, name: String, namespace: String?): String = unsupported()

  open suspend fun apply(context: Context, files: List<Path>, namespace: String?): String = unsupported()

  open suspend fun deleteFiles(context: Context, files: List<Path>, namespace: String?): String = unsupported()

  open fun podLogs(context: Context, pod: String, container: String, namespace: String?, follow: Boolean): Flow<ProcessFlowEvent> = unsupported()

  open fun deploymentLogs(context: Context, deployment: String, namespace: String?, follow: Boolean): Flow<ProcessFlowEvent> = unsupported()

  /** Attaches to the container's main process, or with [shell] runs a shell in it; input and output are the process's. */
  open fun console(context: Context, pod: String, container: String, namespace: String?, shell: Boolean): Flow<ProcessFlowEvent> = unsupported()

  open fun portForward(context: Context, pod: String, namespace: String?, ports: List<String>): Flow<ProcessFlowEvent> = unsupported()

  /** Serves the cluster's API on a free local port; the address is printed on the process's output. */
  open fun proxy(context: Context): Flow<ProcessFlowEvent> = unsupported()

  open suspend fun downloadCustomResourceDefinitions(context: Context, onOutput: (String) -> Unit): Unit = unsupported()

  open suspend fun downloadOpenApi(context: Context, onOutput: (String) -> Unit): Unit = unsupported()

  /**
   * Every call on this base throws, naming the runtime class. The Flow-returning methods throw
   * when they are called, not when their flow is collected.
   */
  private fun unsupported(): Nothing = throw KubectlException("${javaClass.simpleName} does not run cluster commands", null)

  /**
   * Hashes the base path, or the name when there is no base path, and prints it in hex. A hash of
   * -1 gives "ffffffff", so the file is "kubeconfig-ffffffff.yaml". Two projects whose paths hash
   * alike share one file.
   */
  private fun Project.locationHash(): String = Integer.toHexString((basePath ?: name).hashCode())

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubectlExecutor = project.service()
  }
}
