/*
 * Shows a container's health-check status in a table cell as a left-aligned JBLabel with the
 * status's displayName and an icon: the success icon for healthy, a warning for unhealthy and none
 * otherwise.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.util.HealthStatus
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.nodes.workloads.healthCheckStatus
import com.intellij.ui.components.JBLabel

import javax.swing.Icon
import javax.swing.JTable
import javax.swing.SwingConstants

class KubernetesContainerHealthCheckTableCellRenderer : KubernetesJLabelTableCellRenderer() {

  override fun customize(
    label: JBLabel,
    table: JTable,
    value: Any?,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ) {
    // Any other value returns early and leaves the label as the base renderer prepared it.
    val container = value as? KubernetesContainerObject ?: return
    val healthStatus = container.healthCheckStatus

    // Used as an expression with no else branch, so a new HealthStatus constant must get a branch
    // here before this compiles.
    val icon: Icon? = when (healthStatus) {
      HealthStatus.HEALTHY -> KubernetesIcons.Succeeded
      HealthStatus.UNHEALTHY -> AllIcons.General.Warning
      HealthStatus.NO_PROBES -> null
      HealthStatus.NOT_AVAILABLE -> null
    }

    label.icon = icon
    label.text = healthStatus.displayName
    label.horizontalAlignment = SwingConstants.LEFT
  }
}
