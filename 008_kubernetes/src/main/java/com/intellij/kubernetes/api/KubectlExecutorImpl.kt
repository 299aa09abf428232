package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.project.Project
import java.nio.file.Path

/**
 * Falls back to a fresh ClusterLogPublisher when no model is found for the context, so callers
 * never receive null.
 */
fun logPublisher(project: Project, context: Context): ClusterLogPublisher =
  (KubernetesApiProvider.getInstance(project).findModel(context)
    ?.let { getConsoleLoggerForModel(it) }
  ?: ClusterLogPublisher())

private inline val apiGlobalSettings: KubernetesApiGlobalSettings get() = KubernetesApiGlobalSettings.getInstance()

/**
 * The all-namespaces label string maps to kubectl's --all-namespaces flag; any other value is
 * passed as a single namespace name.
 */
private fun NamespaceLabel.toNamespaceParameter() =
  when (this) {
    "Kubernetes.All.Namespaces.Label" -> "--all-namespaces"
    else -> "--namespace=$this"
  }

private fun ObjectFormat.toOutputParameter() = "--output=${this}"

private fun FlowProcessBuilder.addFollowParameter() = addParameter("--follow=true")

private fun FlowProcessBuilder.addPodContainerParameters(name: String, container: String) =
  addParameters(name, "--container=${container}")

private fun FlowProcessBuilder.addDeploymentParameters(name: String) =
  addParameters("deployments/${name}")

/**
 * The file path is translated relative to the configured kubectl path before being passed as
 * --filename.
 */
private fun FlowProcessBuilder.addFilenameParameter(path: Path) =
  addParameters("--filename", getPathForFile(apiGlobalSettings.kubectlPath, path))

private fun FlowProcessBuilder.addConsoleParameters(stdin: Boolean, tty: Boolean) =
  addParameters("--stdin=${stdin}", "--tty=${tty}")

/**
 * Returns null for the all-namespaces label so callers can treat it as "no namespace filter".
 */
private fun String.nullIfAllNamespaces() = if (this == "Kubernetes.All.Namespaces.Label") null else this
