package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.waitExitCode
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.options.advanced.AdvancedSettings
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The telepresence interceptions of one cluster model: creating one connects telepresence to the
 * model's context when it is not yet, then intercepts the workload in its namespace.
 */
class TelepresenceModel(private val apiModel: KubernetesApiModelInterface) : TelepresenceModelInterface {
  private val executor = TelepresenceExecutor(apiModel)

  /**
   * UNKNOWN until the first refresh.
   */
  @Volatile
  override var availability: TelepresenceAvailability = TelepresenceAvailability.UNKNOWN
    private set

  /** The interceptions that telepresence listed last. */
  @Volatile
  var interceptions: List<TelepresenceObject> = emptyList()
    private set

  override fun launchInterceptionCreation(resource: KubernetesObject, options: TelepresenceInterceptOptions) {
    createInterception(resource, options)
  }

  fun createInterception(resource: KubernetesObject, options: TelepresenceInterceptOptions): Job =
    apiModel.coroutineScope.launch(KubernetesNotificationManager.getInstance(apiModel.project).exceptionHandler) {
      // Connects unless the status says connected, so also when the status cannot be read (null).
      // It waits for the connection process to exit before intercepting.
      if (executor.isStatusConnected() != true) waitExitCode(executor.createConnectionProcessFlow())
      // The namespace flag is added only when the resource has one: namespace "dev" adds
      // "--namespace=dev".
      val namespace = resource.metadata?.namespace?.let { listOf("--namespace=$it") }.orEmpty()
      // Throws for a resource without metadata or name; the exception handler above gets that.
      executor.startInterception(resource.metadata!!.name!!, options.copy(options = options.options + namespace))
      refresh()
    }

  /** Leaves the interception through telepresence, then lists the interceptions again. */
  fun leaveInterception(interception: TelepresenceObject): Job =
    apiModel.coroutineScope.launch(KubernetesNotificationManager.getInstance(apiModel.project).exceptionHandler) {
      executor.leaveInterception(interception.interceptName)
      refresh()
    }

  /** Lists the interceptions again; telepresence answering at all makes it available. */
  suspend fun refresh() {
    // Any failure of the listing counts as not installed and leaves an empty list.
    interceptions = runCatching { executor.list() }.onSuccess { availability = TelepresenceAvailability.AVAILABLE }
      .onFailure { availability = TelepresenceAvailability.NOT_INSTALLED }.getOrDefault(emptyList())
  }

  companion object {
    /**
     * Read on every call, so a changed setting applies at once.
     */
    fun isEnabled(): Boolean = AdvancedSettings.getBoolean("kubernetes.telepresence.enabled")
  }
}
