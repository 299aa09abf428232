/*
 * Forwards output and log messages for one API model to the project's Kubernetes log handler
 * topic. Stdout text and normal console messages print as normal output, stderr text and flagged
 * console messages print as errors, and command lines and IDE messages print as system output. A
 * command line event can also select the model's service in the Services view. Once the model is
 * disposed, nothing is printed.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesContextServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributor
import com.intellij.kubernetes.view.nodes.selectKubernetesService
import com.intellij.openapi.diagnostic.logger

class LogHandlerPublisher(val apiModel: KubernetesApiModelInterface, private val allowFocusIntersection: Boolean): ClusterLogPublisher() {
  /**
   * The synchronous publisher is fetched once, at construction, from the project's message bus.
   */
  private val topicPublisher: KubernetesLogHandler = apiModel.project.messageBus.syncPublisher(KubernetesLogHandler.TOPIC)

  /**
   * Checked on every access, so output that arrives after the model is disposed is dropped.
   */
  private val logHandler get() = apiModel.takeUnless { it.isDisposed }?.let { topicPublisher }

  override suspend fun invoke(value: ProcessFlowEvent) {
    when (value) {
      is ProcessFlowEvent.OnProcessOutput.OnStdOut -> {
        logHandler?.printNormal(apiModel, value.processEvent.text)
      }
      is ProcessFlowEvent.OnProcessOutput.OnStdError -> {
        logHandler?.printError(apiModel, value.processEvent.text)
      }
      is ProcessFlowEvent.OnCommandLine -> {
        logger<LogHandlerPublisher>().debug("Publishing command line: ${value.commandLine}")

        // Focus moves only when the flag given at construction is true.
        if (allowFocusIntersection) {
          selectModelInServiceView(apiModel)
        }

        // A leading newline and a trailing blank line frame the command, so "kubectl get pods"
        // prints as "\nkubectl get pods\n\n".
        logHandler?.printSystem(apiModel, "\n${value.commandLine}\n\n")
      }
    }
  }

  override suspend fun publishIdeProcessLog(message: String) {
    logHandler?.printSystem(apiModel, "${message}\n")
  }

  override suspend fun publishConsoleProcessLog(message: String, printErr: Boolean) {
    if (printErr) logHandler?.printError(apiModel, "${message}\n")
    else logHandler?.printNormal(apiModel, "${message}\n")
  }

  private fun selectModelInServiceView(apiModel: KubernetesApiModelInterface) {
    val kubernetesRootContributor: KubernetesServiceViewContributor? = ServiceViewContributor
      .findRootContributor<KubernetesServiceViewContributor>(KubernetesServiceViewContributor::class.java) as? KubernetesServiceViewContributor
    // The match is by identity (===), so only the entry holding this exact model instance counts.
    val service = kubernetesRootContributor?.getServices(apiModel.project)?.find { service ->
      service is KubernetesContextServiceViewContributor && service.apiModel === apiModel
    }
    // If there is no root contributor or no matching service, nothing is selected.
    if (kubernetesRootContributor != null && service != null) {
      selectKubernetesService(apiModel.project, service)
    }
  }
}
