package com.intellij.kubernetes.util

import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1Pod

/** The health of a container as its probes tell it. */
enum class HealthStatus(val displayName: String) {
  HEALTHY("Healthy"),
  UNHEALTHY("Unhealthy"),
  NO_PROBES("No probes"),
  NOT_AVAILABLE("Not available"),
}

enum class PodPhase { PENDING, RUNNING, SUCCEEDED, FAILED, UNKNOWN }

/** The phase of a pod, and whether one of its containers waits with a reason or is not ready. */
class PodState(val podPhase: PodPhase, private val issues: List<String>) {
  fun haveIssues(): Boolean = issues.isNotEmpty()
}

fun detectPodState(pod: V1Pod): PodState {
  // Matches the phase case-insensitively, so "Running" gives RUNNING; a missing or unknown phase
  // gives UNKNOWN.
  val phase = PodPhase.entries.firstOrNull { it.name.equals(pod.status?.phase, ignoreCase = true) } ?: PodPhase.UNKNOWN
  val statuses = pod.status?.containerStatuses.orEmpty()
  // Each container gives at most one issue: its waiting reason, else its termination reason when
  // the exit code is not 0 or missing, else "<name> is not ready" while the pod runs. Containers
  // with none of these add nothing.
  val issues = statuses.mapNotNull { status ->
    status.state?.waiting?.reason ?: status.state?.terminated?.reason?.takeIf { status.state?.terminated?.exitCode != 0 }
    ?: if (phase == PodPhase.RUNNING && status.ready != true) "${status.name} is not ready" else null
  }
  return PodState(phase, issues)
}

/** No status: not available; no probes in the spec: none to tell; otherwise the readiness the status reports. */
fun detectContainerHealthStatus(status: V1ContainerStatus?, spec: V1Container?): HealthStatus = when {
  status == null -> HealthStatus.NOT_AVAILABLE
  // Probes are checked before readiness, so a ready container without probes, or without a spec,
  // reports NO_PROBES.
  spec == null || (spec.livenessProbe == null && spec.readinessProbe == null && spec.startupProbe == null) -> HealthStatus.NO_PROBES
  status.ready == true -> HealthStatus.HEALTHY
  else -> HealthStatus.UNHEALTHY
}
