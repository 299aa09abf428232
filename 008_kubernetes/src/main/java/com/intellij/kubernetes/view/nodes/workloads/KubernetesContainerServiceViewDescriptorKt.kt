/*
 * Defines the table columns used to list containers through KubernetesResourceMapper, plus an
 * extension property that computes a container's health status. Most columns go through
 * addStringField, which sorts ascending with FileNameComparator and shows "Unknown" for a null
 * value. The health-check and status columns pass the container object itself to dedicated cell
 * renderers at a fixed scaled width. The age column formats the time elapsed since the metadata's
 * creation timestamp.
 */
@file:JvmName("KubernetesContainerServiceViewDescriptorKt")

package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.ide.util.treeView.FileNameComparator
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.HealthStatus
import com.intellij.kubernetes.util.detectContainerHealthStatus
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesContainerHealthCheckTableCellRenderer
import com.intellij.kubernetes.view.ui.KubernetesContainerStatusTableCellRenderer
import com.intellij.util.ui.JBUI

import java.time.Duration
import java.time.OffsetDateTime

import javax.swing.SortOrder

internal fun addNameField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  addStringField(KubernetesBundle.message("KubernetesResourceMapper.nameField.name")) { it.name }

/**
 * Every string column shares this sort order and comparator, so numeric-looking values such as
 * restart counts are compared as strings by that comparator.
 */
private fun addStringField(
  name: String,
  value: (KubernetesContainerObject) -> String?
): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  KubernetesResourceMapper.ColumnDescriptor(
    name = name,
    type = String::class,
    sortOrder = SortOrder.ASCENDING,
    comparator = FileNameComparator.getInstance(),
    presentation = { value(it) ?: "Unknown" }
  )

internal fun addImageField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  addStringField("Image") { it.image }

/**
 * restartCount is never null, so this column never shows the "Unknown" fallback.
 */
internal fun addRestartCountField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  addStringField(KubernetesBundle.message("KubernetesResourceMapper.v1container.restart.count")) { it.restartCount.toString() }

internal fun addReadyStatusField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  addStringField("Ready") { it.isReady.toString() }

/**
 * The presentation is the object itself, so the renderer can read whatever fields it needs.
 */
internal fun addHealthCheckField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, *> =
  KubernetesResourceMapper.ColumnDescriptor(
    name = KubernetesBundle.message("KubernetesPodMapper.healthCheckField.name"),
    type = KubernetesContainerObject::class,
    presentation = { it },
    renderer = KubernetesContainerHealthCheckTableCellRenderer(),
    width = JBUI.scale(100)
  )

internal fun addStatusField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, *> =
  KubernetesResourceMapper.ColumnDescriptor(
    name = KubernetesBundle.message("KubernetesPodMapper.containerStatus.name"),
    type = KubernetesContainerObject::class,
    presentation = { it },
    renderer = KubernetesContainerStatusTableCellRenderer(),
    width = JBUI.scale(100)
  )

/**
 * For KubernetesContainerObjectImpl the metadata belongs to the parent pod, so this column shows
 * the pod's age.
 */
internal fun addAgeField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  addStringField(KubernetesBundle.message("KubernetesResourceMapper.ageField.name")) { 
    calculateAge(it.metadata?.creationTimestamp) 
  }

/**
 * Elapsed time is split into whole days, the remaining hours (toHours % 24) and the remaining
 * minutes (toMinutes % 60), and seconds are dropped. For example, 27 hours 5 minutes 40 seconds
 * gives "1d 3h 5m".
 */
private fun calculateAge(creationTimestamp: OffsetDateTime?): String {
  if (creationTimestamp == null) return "Unknown"
  
  val now = OffsetDateTime.now()
  val duration = Duration.between(creationTimestamp, now)
  
  return String.format("%dd %dh %dm", 
    duration.toDays(), 
    duration.toHours() % 24, 
    duration.toMinutes() % 60
  )
}

/**
 * A null id maps to "Not Available" before reaching addStringField, so the "Unknown" fallback
 * never shows here.
 */
internal fun addContainerIDField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  addStringField("Container ID") { it.containerId ?: "Not Available" }

internal fun addStartedField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
  addStringField("Started") { it.started.toString() }

/**
 * Recomputed from the status and the spec on every access, with no caching. The icon code and the
 * health-check column both read it.
 */
val KubernetesContainerObject.healthCheckStatus: HealthStatus
  get() = detectContainerHealthStatus(this.containerStatus, this.containerSpec)

internal fun addRunningField(): KubernetesResourceMapper.ColumnDescriptor<KubernetesContainerObject, String> =
    addStringField("Running") { (it.isRunning).toString() }
