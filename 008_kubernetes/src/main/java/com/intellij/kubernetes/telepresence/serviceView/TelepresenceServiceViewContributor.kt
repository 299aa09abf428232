/*
 * Adds a service view node for the telepresence interceptions of one cluster model. On creation it
 * asks the model to list them, then tells the view that the node's children changed, so the view
 * reads getServices again. The table in Content and the child services both read the list the
 * model holds last. A model that is not a TelepresenceModel gives an empty list.
 */
package com.intellij.kubernetes.telepresence.serviceView

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.telepresence.TelepresenceColumnDescriptorsProvider
import com.intellij.kubernetes.telepresence.TelepresenceModel
import com.intellij.kubernetes.telepresence.TelepresenceObject
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.fireKubernetesServiceChanged
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.table.AbstractTableModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** `[Telepresence Interception]`: the interceptions of the model's cluster, with a table of them. */
class TelepresenceServiceViewContributor(apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope) :
  KubernetesServiceViewContributorBase<TelepresenceInterceptionServiceViewDescriptor>("telepresence", apiModel, parentCoroutineScope) {

  /** The table of the interceptions; the selected row is the selected interception. */
  inner class Content {
    /**
     * Column descriptors are fetched once per Content, while rows are read from the live
     * interceptions list each time the table asks.
     */
    private val columns = TelepresenceColumnDescriptorsProvider.getColumnDescriptorsForMultilineTable(apiModel)
    private val tableModel = object : AbstractTableModel() {
      override fun getRowCount(): Int = interceptions.size
      override fun getColumnCount(): Int = columns.size
      override fun getColumnName(column: Int): String = columns[column].name
      // getOrNull gives an empty cell when the list has shrunk since getRowCount was read.
      override fun getValueAt(row: Int, column: Int): Any? = interceptions.getOrNull(row)?.let { columns[column].valueOf(it) }
    }
    private val table = JTable(tableModel)
    val component: JPanel = JPanel(BorderLayout()).apply { add(JScrollPane(table), BorderLayout.CENTER) }
    /**
     * A selectedRow of -1 means nothing is selected. No row sorter is set, so the view row is used
     * as the list index.
     */
    val selectedItem: TelepresenceObject? get() = table.selectedRow.takeIf { it >= 0 }?.let { interceptions.getOrNull(it) }
  }

  /**
   * Content is built on the first read of this property, along with its Swing components.
   */
  val content: Content by lazy { Content() }

  init {
    // the interceptions that telepresence holds already are listed as soon as the node is made
    coroutineScope.launch {
      (apiModel.telepresenceModel as? TelepresenceModel)?.refresh()
      // This is fired after refresh even when telepresence fails, because refresh catches the
      // failure and leaves an empty list.
      fireKubernetesServiceChanged(apiModel.project, ServiceEventListener.EventType.SERVICE_CHILDREN_CHANGED, this@TelepresenceServiceViewContributor)
    }
  }

  private val interceptions: List<TelepresenceObject> get() = (apiModel.telepresenceModel as? TelepresenceModel)?.interceptions.orEmpty()

  private val viewDescriptor by lazy { TelepresenceServiceViewDescription(this) }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = viewDescriptor

  /**
   * A new descriptor is made for each interception on every call.
   */
  override fun getServices(project: Project): List<TelepresenceInterceptionServiceViewDescriptor> =
    interceptions.map { TelepresenceInterceptionServiceViewDescriptor(it, apiModel, coroutineScope) }

  /**
   * Each service descriptor already is a ServiceViewDescriptor, so it describes itself.
   */
  override fun getServiceDescriptor(project: Project, service: TelepresenceInterceptionServiceViewDescriptor): ServiceViewDescriptor = service
}
