/*
 * Swing contents for nodes in the Kubernetes view. The pieces are a table model driven by column
 * descriptors, a resource content with a field table above a tab pane of consoles, a list
 * controller for one kind, and key/value and console panels. Each content registers itself with a
 * parent disposable, and consoles added through addConsole become its children. Disposing a node
 * therefore disposes its consoles, and a container console stops a process that is still running.
 * refresh swaps the shown object and redraws the field values without rebuilding the table.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.KubernetesRefreshable
import com.intellij.kubernetes.view.mappers.KubernetesColumnDescriptorsProvider
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextArea
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import io.kubernetes.client.openapi.models.V1Deployment
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.AbstractTableModel

/** A table whose rows are items and whose columns are [columns]. */
internal class KubernetesColumnsTableModel<T>(var columns: List<KubernetesResourceMapper.ColumnDescriptor<T, *>>) : AbstractTableModel() {
  /**
   * Each assignment fires a full data change, so every row is redrawn from the new list.
   */
  @Volatile
  var items: List<T> = emptyList()
    set(value) {
      field = value
      fireTableDataChanged()
    }

  override fun getRowCount(): Int = items.size
  override fun getColumnCount(): Int = columns.size
  override fun getColumnName(column: Int): String = columns[column].name
  /**
   * A row past the current list gives null instead of throwing.
   */
  override fun getValueAt(row: Int, column: Int): Any? = items.getOrNull(row)?.let { columns[column].valueOf(it) }

  /**
   * Applies each descriptor's renderer and widths to the table column at the same index, so the
   * table must already have at least as many columns. A width of zero or less leaves the table's
   * default.
   */
  fun install(table: JTable) {
    columns.forEachIndexed { index, column ->
      val tableColumn = table.columnModel.getColumn(index)
      column.renderer?.let { tableColumn.cellRenderer = it }
      if (column.minWidth > 0) tableColumn.minWidth = column.minWidth
      if (column.width > 0) tableColumn.preferredWidth = column.width
    }
  }
}

/**
 * The content of one object's node: a table of its fields (one row per column of the detail
 * table), above the consoles opened for it.
 */
open class KubernetesResourceContent<T : KubernetesObject>(
  resource: T,
  parentDisposable: Disposable,
  val apiModel: KubernetesApiModelInterface,
  columnsProvider: KubernetesColumnDescriptorsProvider<T>,
  val actions: ActionGroup?,
) : KubernetesRefreshable<T>, Disposable {
  /**
   * Read once, so the number and order of field rows stay fixed for this content's lifetime.
   * refresh changes only the values.
   */
  private val columns = columnsProvider.getColumnDescriptorsForMultilineTable(apiModel)
  /**
   * Column 0 shows the descriptor's name and column 1 its value for the current resource.
   * getColumnName is not overridden, so the headers are AbstractTableModel's default letters.
   */
  private val fields = object : AbstractTableModel() {
    var resource: T = resource
    override fun getRowCount(): Int = columns.size
    override fun getColumnCount(): Int = 2
    override fun getValueAt(row: Int, column: Int): Any? = if (column == 0) columns[row].name else columns[row].valueOf(this.resource)
  }
  /**
   * Placed south of the field table. addConsole adds one tab per console.
   */
  private val consoles = JTabbedPane()

  /**
   * Always the object passed to the latest refresh, or the constructor's object before any
   * refresh.
   */
  val resource: T get() = fields.resource

  /**
   * Lazy, so the Swing panel is built on first access and then reused.
   */
  val component: JComponent by lazy {
    JPanel(BorderLayout()).apply {
      add(JScrollPane(JTable(fields)), BorderLayout.CENTER)
      add(consoles, BorderLayout.SOUTH)
    }
  }

  init {
    // Ties this content's lifetime to its parent. Disposing it disposes the console panels
    // registered under it.
    Disposer.register(parentDisposable, this)
  }

  /**
   * Only a data change is fired, because the row count depends on the columns, not on the
   * resource.
   */
  override fun refresh(resource: T) {
    fields.resource = resource
    fields.fireTableDataChanged()
  }

  /**
   * The panel is added as a tab titled panel.title and is disposed with this content.
   */
  protected fun addConsole(panel: KubernetesConsoleViewPanel<*>) {
    consoles.addTab(panel.title, panel)
    Disposer.register(this, panel)
  }

  /**
   * Nothing of its own to free. Disposer still disposes the children registered in addConsole.
   */
  override fun dispose() = Unit
}

/** A deployment's fields, and the consoles of its logs. */
class KubernetesDeploymentContent(resource: V1Deployment, parentDisposable: Disposable, apiModel: KubernetesApiModelInterface,
                                  mapper: KubernetesResourceMapper<V1Deployment, *>, actions: ActionGroup?) :
  KubernetesResourceContent<V1Deployment>(resource, parentDisposable, apiModel, mapper, actions) {

  /** A console for the log of the whole deployment. */
  fun createConsolePanel(): KubernetesConsoleViewPanel<V1Deployment> {
    // A new console is made on each call, so each call adds another tab.
    val console = createKubernetesTerminalConsole(apiModel.project)
    // The tab title is the deployment's name, or empty when the deployment has no metadata or
    // name.
    return object : KubernetesConsoleViewPanel<V1Deployment>(resource, resource.metadata?.name.orEmpty()) {
      init {
        add(console.component, BorderLayout.CENTER)
      }

      override fun attachProcess(processHandler: ProcessHandler) = console.attachToProcess(processHandler)
      // Disposing the panel disposes its console.
      override fun dispose() = Disposer.dispose(console)
    }.also { addConsole(it) }
  }
}

/** The list of a kind's objects as a table; the selected row is the selected object. */
class KubernetesTablePanelController<T : KubernetesObject>(
  private val mapper: KubernetesResourceMapper<T, *>,
  private val apiModel: KubernetesApiModelInterface,
  parentDisposable: Disposable,
) {
  /**
   * Columns start as the mapper's current ones. setItems may replace them later.
   */
  private val tableModel = KubernetesColumnsTableModel(mapper.getColumnDescriptors(apiModel))
  private val table = JTable(tableModel).also {
    // Single selection, so selectedItem and select deal with one row only.
    it.selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
    tableModel.install(it)
  }

  val component: JPanel = JPanel(BorderLayout()).apply { add(JScrollPane(table), BorderLayout.CENTER) }

  val items: List<T> get() = tableModel.items

  /**
   * selectedRow is -1 when nothing is selected, which gives null. A row past the items also gives
   * null.
   */
  val selectedItem: T? get() = table.selectedRow.takeIf { it >= 0 }?.let { tableModel.items.getOrNull(it) }

  /** Shows [items], with the columns of the namespace chosen now (a Namespace column with all namespaces). */
  fun setItems(items: List<T>) {
    // Re-read on every call because the columns depend on the namespace chosen now. They are
    // compared by name only, so a change in renderer or width alone is not applied.
    val columns = mapper.getColumnDescriptors(apiModel)
    if (columns.map { it.name } != tableModel.columns.map { it.name }) {
      tableModel.columns = columns
      // A structure change makes the table recreate its columns, which drops their renderers and
      // widths, so install must run after it.
      tableModel.fireTableStructureChanged()
      tableModel.install(table)
    }
    // Set after the columns, so the new rows are drawn with the matching columns.
    tableModel.items = items
  }

  fun select(item: T?) {
    // indexOf compares with equals. A null item, or one not in the list, clears the selection.
    val row = tableModel.items.indexOf(item)
    if (row >= 0) table.setRowSelectionInterval(row, row) else table.clearSelection()
  }
}

/** Puts the definition's fields above the table of its resources. */
class KubernetesCustomResourceDefinitionContent(
  definition: V1CustomResourceDefinition,
  apiModel: KubernetesApiModelInterface,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>,
  component: JPanel,
  actions: ActionGroup?,
) {
  init {
    // The content registers with parentDisposable, so it lives as long as that parent even though
    // no reference to it is kept here. Its component goes north, above what the given panel
    // already holds.
    val details = KubernetesResourceContent(definition, parentDisposable, apiModel, mapper, actions)
    component.add(details.component, BorderLayout.NORTH)
  }
}

/** One key of a config map or secret and its value. */
class KubernetesKeyValueViewerPanel(project: Project, key: String, value: String?, resource: KubernetesObject) : JPanel(BorderLayout()) {
  init {
    // The header shows the object's name and the key. The value area is read-only, and a null
    // value shows as empty.
    add(JBLabel("${resource.metadata?.name}: $key"), BorderLayout.NORTH)
    add(JScrollPane(JBTextArea(value.orEmpty()).apply { isEditable = false }), BorderLayout.CENTER)
  }
}

/** A console that shows the process of [key]. */
abstract class KubernetesConsoleViewPanel<T>(val key: T, val title: String) : JPanel(BorderLayout()), Disposable {
  /**
   * Subclasses connect the handler's output to their own console.
   */
  abstract fun attachProcess(processHandler: ProcessHandler)
}

/** A console of a container: the output of the process run in it, and its input. */
open class KubernetesPodContainerPanel(
  container: KubernetesContainerObject,
  parentDisposable: Disposable,
  project: Project,
  val console: ConsoleView,
) : KubernetesConsoleViewPanel<KubernetesContainerObject>(container, container.name) {
  /**
   * Set by attachProcess and read by dispose, which stops the process.
   */
  @Volatile
  var processHandler: ProcessHandler? = null
    private set

  init {
    add(console.component, BorderLayout.CENTER)
    // Registers the panel with its parent, so disposing the parent runs dispose below.
    Disposer.register(parentDisposable, this)
  }

  override fun attachProcess(processHandler: ProcessHandler) {
    this.processHandler = processHandler
    console.attachToProcess(processHandler)
  }

  override fun dispose() {
    // Only a process that has not terminated yet is destroyed. The console is disposed either way.
    processHandler?.takeIf { !it.isProcessTerminated }?.destroyProcess()
    Disposer.dispose(console)
  }
}

/**
 * The true argument is ConsoleViewImpl's viewer flag.
 */
fun createKubernetesTerminalConsole(project: Project): ConsoleView = ConsoleViewImpl(project, true)
