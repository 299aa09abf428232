/*
 * Picks the status icon for pod nodes and collects a pod's containers as KubernetesContainerObject
 * values. The layered phase icons are built once per file load, while the warning badge is built
 * anew on each call. The container lists are read from the pod spec. Each name is resolved through
 * the factory for its kind, and any name the factory cannot pair with a status is dropped.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.util.detectPodState
import com.intellij.kubernetes.util.PodPhase
import com.intellij.ui.LayeredIcon
import icons.RemoteServersIcons
import io.kubernetes.client.openapi.models.V1Pod
import javax.swing.Icon

private val basicIcon: Icon = KubernetesIcons.Pod

private val PodSucceeded = LayeredIcon.layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.DoneMark) }

private val PodFailed = LayeredIcon.layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.ErrorMark) }

private val PodPending = LayeredIcon.layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.ProcessMark) }

private val PodRunning = LayeredIcon.layeredIcon { arrayOf(basicIcon, RemoteServersIcons.ResumeScaled) }

private fun addBadge(icon: Icon): LayeredIcon = LayeredIcon.layeredIcon { arrayOf(icon, AllIcons.Nodes.WarningMark) }

/**
 * For a pending or running pod that has issues, the warning badge goes on the plain pod icon and
 * replaces the phase mark. Succeeded and failed pods ignore issues, and any other phase shows the
 * plain icon.
 */
internal fun getPodStatusIcon(resource: V1Pod): Icon {
  val state = detectPodState(resource)
  return when (state.podPhase) {
    PodPhase.PENDING -> if (state.haveIssues()) addBadge(basicIcon) else PodPending
    PodPhase.RUNNING -> if (state.haveIssues()) addBadge(basicIcon) else PodRunning
    PodPhase.SUCCEEDED -> PodSucceeded
    PodPhase.FAILED -> PodFailed
    else -> basicIcon
  }
}

/**
 * The list is ordered init containers first, then regular containers, then ephemeral containers.
 */
fun getPodContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  val containers = getPodInitContainers(context, value) +
                   getPodBasicContainers(context, value) +
                   getPodEphemeralContainers(context, value)
  return containers
}

fun getPodBasicContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // A pod without a spec throws here. The regular containers list is read without a null check.
  val containers = value.spec!!.containers
    .mapNotNull {
      KubernetesContainerObjectImpl.createContainerObject(context, value, it.name)
    }
  return containers
}

fun getPodInitContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  // Unlike the regular list, init and ephemeral lists are optional, and a missing list becomes
  // empty.
  val containers = value.spec!!.initContainers
    ?.mapNotNull {
      KubernetesInitContainerObjectImpl.createInitContainerObject(context, value, it.name)
    }
    ?: emptyList()
  return containers
}

fun getPodEphemeralContainers(context: Context, value: V1Pod): List<KubernetesContainerObject> {
  val containers = value.spec!!.ephemeralContainers
    ?.mapNotNull {
      KubernetesEphemeralContainerObjectImpl.createEphemeralContainerObject(context, value, it.name)
    }
    ?: emptyList()
  return containers
}
