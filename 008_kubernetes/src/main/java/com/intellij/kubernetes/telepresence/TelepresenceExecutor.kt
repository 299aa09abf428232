/*
 * Runs Telepresence command-line operations for one Kubernetes API model. Each operation fills a
 * FlowProcessBuilder with arguments and passes it to the project's TelepresenceSharedExecutor,
 * which returns a flow of process events. Listing and leaving collect that flow into a
 * ResultCollector and read its stdout. Interception, install and quit send the events to the
 * model's console logger and return the result of waitExitCode. Connection status is read from the
 * shared executor's user daemon status rather than from a new process.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.ALL_NAMESPACES_TOKEN
import com.intellij.kubernetes.api.FlowProcessBuilder
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.getConsoleLoggerForModel
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.waitExitCode
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.optString
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.components.service
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * Executor of Telepresence tasks.
 */
class TelepresenceExecutor(private val apiModel: KubernetesApiModelInterface) {

  private val project get() = apiModel.project
  /**
   * Both getters are evaluated on every access, so each call looks up the project service again
   * instead of holding a reference.
   */
  private val sharedExecutor get() = project.service<TelepresenceSharedExecutor>()

  suspend fun list(): List<TelepresenceObject> {
    val handler = ResultCollector()
    val processBuilder: FlowProcessBuilder.() -> Unit = {
      addParameter("list")
    }
    telepresenceProcess(KubernetesBundle.message("progress.title.refreshing.list.interceptions.for"), processBuilder)
      .collect(handler)

    // Blank lines are removed before parsing, so trailing or empty output lines never reach
    // parseInterceptionsList.
    return handler.stdOutOrThrow
      .lines()
      .filterNot { it.isBlank() }
      .parseInterceptionsList()
  }

  suspend fun startInterception(workload: String, options: TelepresenceInterceptOptions): Int? {
    // Each port becomes its own flag, placed before the raw options, which are passed unchanged;
    // ports 8080 and 9090 on workload web give "intercept web --port=8080 --port=9090".
    val processBuilder: FlowProcessBuilder.() -> Unit = {
      addParameter("intercept")
      addParameter(workload)
      options.ports.forEach { addParameter("--port=$it") }
      options.options.forEach { addParameter(it) }
      withProgress = true
    }
    val events = telepresenceProcess(KubernetesBundle.message("progress.title.starting.interception.for", workload), processBuilder)
      .onEach(apiModel.getConsoleLoggerForModel())
    return waitExitCode(events)
  }

  suspend fun leaveInterception(interception: String): String {
    val handler = ResultCollector()
    val processBuilder: FlowProcessBuilder.() -> Unit = {
      addParameter("leave")
      addParameter(interception)
      withProgress = true
    }
    telepresenceProcess(KubernetesBundle.message("progress.title.leaving.interception", interception), processBuilder)
      .onEach(apiModel.getConsoleLoggerForModel())
      .collect(handler)
    return handler.stdOutOrThrow
  }

  suspend fun isStatusConnected(): Boolean? {
    // Returns true only when the daemon's kubernetes_context equals the model's current context
    // and its status is exactly "Connected". A null daemon status gives false, so this never
    // returns null despite its nullable type.
    return sharedExecutor.getUserDaemonStatus()?.let {
      it.optString("kubernetes_context") == apiModel.currentContext && it.optString("status") == "Connected"
    } ?: false
  }

  suspend fun installTrafficManager(upgrade: Boolean): Int? {
    val processBuilder: FlowProcessBuilder.() -> Unit = {
      addParameter("helm")
      addParameter(if (upgrade) "upgrade" else "install")
      withProgress = true
    }
    val events = telepresenceProcess(KubernetesBundle.message("progress.title.install.traffic.manager"), processBuilder)
      .onEach(apiModel.getConsoleLoggerForModel())
    return waitExitCode(events)
  }

  suspend fun quit(): Int? {
    val processBuilder: FlowProcessBuilder.() -> Unit = {
      addParameters("quit", "-s")
      withProgress = true
    }
    val events = telepresenceProcess(KubernetesBundle.message("progress.title.quiting.interception"), processBuilder)
      .onEach(apiModel.getConsoleLoggerForModel())
    return waitExitCode(events)
  }

  fun createConnectionProcessFlow(pty: Boolean = false): Flow<ProcessFlowEvent> {
    val processBuilder: FlowProcessBuilder.() -> Unit = {
      addParameter("connect")
      val kubeconfig = getPathForFile(KubernetesApiGlobalSettings.getInstance().kubectlPath, KubectlExecutor.getInstance(project).configurationPath)
      addParameters("--kubeconfig", kubeconfig)
      addParameters("--context", apiModel.currentContextObject.name)
      apiModel.getNamespaceForRequest().takeIf { it != ALL_NAMESPACES_TOKEN }?.let { namespace -> addParameters("--namespace", namespace) }
      this.pty = pty
      disableProcessInput = !pty
      withProgress = true
    }

    // Events go first to the console logger and then to PasswordPrompter. Nothing here collects
    // the returned flow, so the caller decides when to collect it.
    return telepresenceProcess(KubernetesBundle.message("progress.title.connecting.telepresence.to.cluster"), processBuilder)
      .onEach(apiModel.getConsoleLoggerForModel())
      .onEach(PasswordPrompter(project))
  }

  private fun telepresenceProcess(title: String, processBuilder: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> =
    sharedExecutor.telepresenceProcess(title, processBuilder)
}
