/*
 * Table cell renderers that each reuse one Swing component for every cell and reset it on each
 * call. The text-area renderer shows a value as multiline text, and subclasses can change the text
 * through setValue. The label base clears the text and icon, then lets subclasses set them for a
 * pod's phase or a container's state. Selection and focus are passed on, but these renderers do
 * not change their look for them.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.nodes.workloads.getPodStatusIcon
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextArea
import io.kubernetes.client.openapi.models.V1Pod
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

/** Draws a cell as text of several lines; [setValue] tells what text. */
open class KubernetesTableCellRenderer : TableCellRenderer {
  /**
   * One area is shared by all cells. Line wrap is off, so long lines are not broken.
   */
  private val area = JBTextArea().apply { lineWrap = false }

  /**
   * Receives the row so subclasses can vary the text per row. A null value shows as empty text.
   */
  open fun JBTextArea.setValue(value: Any?, row: Int) {
    text = value?.toString().orEmpty()
  }

  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    area.setValue(value, row)
    return area
  }
}

/** Draws a cell as a label; [customize] sets its text and icon. */
abstract class KubernetesJLabelTableCellRenderer : TableCellRenderer {
  private val label = JBLabel()

  abstract fun customize(label: JBLabel, table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int)

  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    // Cleared on every call because the label is reused. If customize returns early, the cell
    // stays empty.
    label.icon = null
    label.text = ""
    customize(label, table, value, isSelected, hasFocus, row, column)
    return label
  }
}

/** A pod's phase with its status icon. */
class KubernetesPodTableCellRenderer : KubernetesJLabelTableCellRenderer() {
  override fun customize(label: JBLabel, table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    // Values that are not pods leave the cell empty.
    val pod = value as? V1Pod ?: return
    label.icon = getPodStatusIcon(pod)
    label.text = pod.status?.phase.orEmpty()
  }
}

/** What a container does: running, waiting (with why) or terminated (with why). */
class KubernetesContainerStatusTableCellRenderer : KubernetesJLabelTableCellRenderer() {
  override fun customize(label: JBLabel, table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    // A missing container or status leaves the cell empty. The states are checked in order,
    // running first, and a state with none set shows "Unknown".
    val state = (value as? KubernetesContainerObject)?.containerStatus?.state ?: return
    label.text = when {
      state.running != null -> "Running"
      // A null reason leaves only "Waiting: ", and the same holds for "Terminated: ".
      state.waiting != null -> "Waiting: ${state.waiting?.reason.orEmpty()}"
      state.terminated != null -> "Terminated: ${state.terminated?.reason.orEmpty()}"
      else -> "Unknown"
    }
  }
}
