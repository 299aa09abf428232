package com.intellij.kubernetes.logs

import com.intellij.kubernetes.api.Context
import io.kubernetes.client.openapi.models.V1CronJob
import io.kubernetes.client.openapi.models.V1DaemonSet
import io.kubernetes.client.openapi.models.V1Deployment
import io.kubernetes.client.openapi.models.V1Job
import io.kubernetes.client.openapi.models.V1LabelSelector
import io.kubernetes.client.openapi.models.V1Pod

/** Something whose log can be read: a container, or the events of a cluster. */
interface ILogSource

/** A log read from a cluster, as lines. */
interface KubernetesContextLogInterface {
  val context: Context
  val source: ILogSource
  val lines: List<String>
}

/** A piece of a log line and the ANSI control sequence that colours it. */
data class AnsiSegment(val ansiCsi: String, val text: String)

class KubernetesAnsiParsingException(cause: Throwable) : Exception(cause)

/** Whether the labels match every label the selector requires (its expressions aside). */
private fun V1LabelSelector?.matches(labels: Map<String, String>?): Boolean {
  /**
   * A null selector, or one with no matchLabels, matches nothing.
   */
  val required = this?.matchLabels ?: return false
  /**
   * Empty matchLabels match nothing either, so a selector with only expressions selects no pod.
   * Null pod labels never match.
   */
  return required.isNotEmpty() && required.all { (key, value) -> labels?.get(key) == value }
}

/**
 * A pod with no owner references is owned by nothing.
 */
private fun V1Pod.isOwnedBy(kind: String, name: String?): Boolean =
  metadata?.ownerReferences?.any { it.kind == kind && it.name == name } == true

/**
 * Namespaces must be exactly equal; a null namespace matches only null.
 */
private fun List<V1Pod>.inNamespace(namespace: String?): List<V1Pod> = filter { it.metadata?.namespace == namespace }

/** The pods of the deployment: those in its namespace that its selector matches. */
fun List<V1Pod>.getPodsForDeployment(deployment: V1Deployment): List<V1Pod> =
  inNamespace(deployment.metadata?.namespace).filter { deployment.spec?.selector.matches(it.metadata?.labels) }

/**
 * Goes by owner reference, not by selector: only pods that name this DaemonSet as owner count.
 */
fun List<V1Pod>.getPodsForDaemonSet(daemonSet: V1DaemonSet): List<V1Pod> =
  inNamespace(daemonSet.metadata?.namespace).filter { it.isOwnedBy("DaemonSet", daemonSet.metadata?.name) }

fun List<V1Pod>.getPodsForJob(job: V1Job): List<V1Pod> =
  inNamespace(job.metadata?.namespace).filter { it.isOwnedBy("Job", job.metadata?.name) }

/** The pods of the jobs that the cron job started; a job is named after its cron job with a suffix. */
fun List<V1Pod>.getPodsForCronJob(cronJob: V1CronJob): List<V1Pod> =
  inNamespace(cronJob.metadata?.namespace).filter { pod ->
    pod.metadata?.ownerReferences?.any { it.kind == "Job" && it.name.startsWith(cronJob.metadata?.name + "-") } == true
  }
