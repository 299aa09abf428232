/*
 * Supports telepresence interceptions end to end. The output lines of `telepresence list` are
 * parsed into TelepresenceObject rows, which the column provider shows. Processes are built from
 * the telepresence path in the global settings, and a password prompt in their output is answered
 * through a dialog. The interception dialog turns typed ports into options and remembers the text
 * for the next time it opens.
 */
package com.intellij.kubernetes.telepresence

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.kubernetes.api.FlowProcessBuilder
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.view.mappers.KubernetesColumnDescriptorsProvider
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper.ColumnDescriptor
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1ObjectMeta
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPasswordField
import javax.swing.JPanel
import javax.swing.JTextField
import kotlinx.coroutines.flow.Flow

/** The interception selected in the view. */
val TELEPRESENCE_INTERCEPTION_KEY: DataKey<TelepresenceObject> = DataKey.create("Telepresence.Interception")

/** One interception that telepresence lists: its name, where the traffic goes, and its state. */
class TelepresenceObject(val interceptName: String, val destination: String?, val state: String?, namespace: String?) : KubernetesObject {
  // The namespace is kept only in the metadata, where the table's Namespace column reads it. The
  // metadata name is the intercept name.
  private val metadata = V1ObjectMeta().name(interceptName).namespace(namespace)
  override fun getMetadata(): V1ObjectMeta = metadata
  override fun getApiVersion(): String? = null
  override fun getKind(): String = "Interception"
}

/** The interceptions of `telepresence list`: a line `<workload>: intercepted`, then its indented fields. */
fun List<String>.parseInterceptionsList(): List<TelepresenceObject> {
  val result = mutableListOf<TelepresenceObject>()
  // Holds the fields of the block being read. flush turns them into an object and starts an empty
  // map.
  var fields = mutableMapOf<String, String>()
  fun flush() {
    // A block without an `Intercept name` field yields no object.
    fields["Intercept name"]?.let { result += TelepresenceObject(it, fields["Destination"], fields["State"], fields["Namespace"]) }
    fields = mutableMapOf()
  }
  for (line in this) {
    if (!line.startsWith(" ")) flush()
    else if (':' in line) fields[line.substringBefore(':').trim()] = line.substringAfter(':').trim()
  }
  // No unindented line follows the last block, so it is flushed here.
  flush()
  return result
}

/** The columns of an interception's table. */
object TelepresenceColumnDescriptorsProvider : KubernetesColumnDescriptorsProvider<TelepresenceObject> {
  override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<TelepresenceObject, *>> = listOf(
    ColumnDescriptor.simple("Name") { interceptName },
    ColumnDescriptor.simple("Destination") { destination },
    ColumnDescriptor.simple("State") { state },
    ColumnDescriptor.simple("Namespace") { metadata.namespace },
  )
}

/** Runs the telepresence program of the settings for the project's models, one command at a time. */
@Service(Service.Level.PROJECT)
class TelepresenceSharedExecutor(private val project: Project) {
  /**
   * Each call builds a new process flow from the path read at call time, so a changed setting
   * applies to the next command.
   */
  fun telepresenceProcess(title: String, builder: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> =
    FlowProcessBuilder(KubernetesApiGlobalSettings.getInstance().telepresencePath, title).apply(builder).build()

  /** What `telepresence status` tells of its user daemon, or null when it cannot be run. */
  suspend fun getUserDaemonStatus(): JsonObject? = runCatching {
    // Every failure turns into null through runCatching: the process failing, missing output, or
    // output that is not JSON. A missing `user_daemon` member also yields null.
    val collector = ResultCollector()
    telepresenceProcess("telepresence status") { addParameters("status", "--output", "json") }.collect(collector)
    JsonParser.parseString(collector.stdOutOrThrow).asJsonObject.getAsJsonObject("user_daemon")
  }.getOrNull()
}

/** Answers a password prompt of the process with what the user types. */
class PasswordPrompter(private val project: Project) : suspend (ProcessFlowEvent) -> Unit {
  /**
   * Until an OnCommandLine event has set this, a typed password has nowhere to go and is not
   * written.
   */
  private var processHandler: com.intellij.execution.process.ProcessHandler? = null

  override suspend fun invoke(event: ProcessFlowEvent) {
    when (event) {
      is ProcessFlowEvent.OnCommandLine -> processHandler = event.processHandler
      is ProcessFlowEvent.OnProcessOutput -> {
        val text = event.processEvent.text
        // Only output that ends with `assword:` after trailing blanks counts as a prompt, so both
        // `Password:` and `password:` match. In a headless run no dialog is shown and nothing is
        // written.
        if (!text.trimEnd().endsWith("assword:") || ApplicationManager.getApplication().isHeadlessEnvironment) return
        val field = JPasswordField()
        // If the user cancels or closes the dialog, nothing is written to the process.
        if (JOptionPane.showConfirmDialog(null, arrayOf<Any>(text.trim(), field), "Telepresence", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) return
        val password = String(field.password)
        // The newline ends the typed line, and flush sends it at once.
        processHandler?.processInput?.apply { write((password + "\n").toByteArray()); flush() }
      }
    }
  }
}

/** Chooses the workload to intercept (unless it is given) and the ports; the ports are kept for the next time. */
class TelepresenceInterceptionDialog(apiModel: KubernetesApiModelInterface, services: List<KubernetesObject>) : DialogWrapper(apiModel.project) {
  /**
   * Null when no workloads are given; the panel then shows only the ports field.
   */
  val services: ComboBox<KubernetesObject>? = services.takeIf { it.isNotEmpty() }?.let { ComboBox(*it.toTypedArray()) }
  /**
   * Starts with the ports text stored last time, or 8080:80 if none is stored.
   */
  private val ports = JTextField(PropertiesComponent.getInstance().getValue(PORTS_KEY) ?: "8080:80")

  init {
    title = "Create Interception"
    // DialogWrapper's init() builds the dialog through createCenterPanel, so the title is set
    // before it.
    init()
  }

  /**
   * With two columns, each label sits beside its field.
   */
  override fun createCenterPanel(): JComponent = JPanel(GridLayout(0, 2)).apply {
    services?.let { add(JLabel("Workload:")); add(it) }
    add(JLabel("Ports (local:remote, comma separated):")); add(ports)
  }

  fun storeAndGetSelectedOptions(): TelepresenceInterceptOptions {
    PropertiesComponent.getInstance().setValue(PORTS_KEY, ports.text)
    // The raw text is stored as typed, even when empty. The options returned drop blanks around
    // entries and drop empty entries: `8080:80, ,9090:90` gives [8080:80, 9090:90]. The extra
    // options start empty.
    return TelepresenceInterceptOptions(ports.text.split(',').map { it.trim() }.filter { it.isNotEmpty() }, emptyList())
  }

  private companion object {
    const val PORTS_KEY = "Telepresence.Interception.ports"
  }
}
