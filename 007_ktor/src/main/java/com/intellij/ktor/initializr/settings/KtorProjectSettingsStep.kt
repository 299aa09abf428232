/*
 * Builds the settings form from the generator's settings template: a package field, one combo box
 * for each template setting, and check boxes for samples and git. The combo boxes are kept in a
 * map by setting key, and validate and updateDataModel read them through choice. updateDataModel
 * then fills the module info, including the Ktor version that the plugin step reads.
 */
package com.intellij.ktor.initializr.settings

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ktor.KtorStarterBundle
import com.intellij.ktor.initializr.KtorGeneratorWebAPI
import com.intellij.ktor.initializr.KtorModuleInfo
import com.intellij.ktor.initializr.json.ProjectSettings
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JTextField

/** A labelled text field bound to [property], as wide as its row when [fillWidth] is set. */
fun Panel.createTextField(label: String, property: GraphProperty<String>, fillWidth: Boolean, init: Cell<JTextField>.() -> Unit) =
  row(label) { textField().bindText(property).apply { if (fillWidth) align(AlignX.FILL) }.init() }

/** The wizard's first step: the package, the generator's choices (Ktor version, build system, engine, configuration), samples and git. */
class KtorProjectSettingsStep(private val moduleInfo: KtorModuleInfo, generatorAPI: KtorGeneratorWebAPI, private val context: WizardContext) :
  ModuleWizardStep() {
  /**
   * This may be null; then every combo box is empty, no Ktor version can be chosen, and validate
   * fails.
   */
  private val template = generatorAPI.settingsTemplate
  /**
   * Starts as com.example; the field's binding writes the user's edits into it.
   */
  private val packageName = PropertyGraph().property("com.example")
  /**
   * Keyed by ktorVersion, buildSystem, engine and configurationIn, and filled only once the form
   * is built.
   */
  private val choices = HashMap<String, JComboBox<String>>()
  /**
   * Both boxes are set when the form is built, so updateDataModel must not run before
   * getComponent.
   */
  private lateinit var addSamples: JCheckBox
  private lateinit var gitIntegration: JCheckBox

  /**
   * Built lazily on the first getComponent; later calls return the same panel.
   */
  private val form by lazy {
    panel {
      createTextField(KtorStarterBundle.message("ktor.settings.package"), packageName, true) {}
      mapOf("ktorVersion" to template?.ktorVersion, "buildSystem" to template?.buildSystem, "engine" to template?.engine,
            "configurationIn" to template?.configurationIn).forEach { (key, setting) ->
        row(KtorStarterBundle.message("ktor.settings.$key")) {
          // The options are listed by id, and the template's default is asked to be the selection.
          choices[key] = comboBox(setting?.options.orEmpty().map { it.id }).component.apply { selectedItem = setting?.default }
        }
      }
      row { addSamples = checkBox(KtorStarterBundle.message("ktor.settings.add.samples")).component }
      row { gitIntegration = checkBox(KtorStarterBundle.message("ktor.settings.git")).component }
    }
  }

  /**
   * Returns the selected id, or null when the key has no box or the box has nothing selected.
   */
  private fun choice(key: String) = choices[key]?.selectedItem as String?

  override fun getComponent() = form

  /**
   * The step can't be left until a Ktor version is chosen and the package isn't blank; the other
   * choices may stay null.
   */
  override fun validate() = choice("ktorVersion") != null && packageName.get().isNotBlank()

  override fun updateDataModel() {
    // The Ktor version falls back to an empty string, which validate normally prevents; build
    // system and engine stay null when unset.
    moduleInfo.projectSettings = ProjectSettings(context.projectName, packageName.get(), choice("buildSystem"), choice("ktorVersion").orEmpty(), choice("engine"))
    moduleInfo.configurationOption = choice("configurationIn")
    moduleInfo.addSamples = addSamples.isSelected
    moduleInfo.gitIntegration = gitIntegration.isSelected
    // Read from the wizard context when the step is left, so it follows the directory the wizard
    // holds at that moment.
    moduleInfo.outputLocation = context.projectFileDirectory
  }
}
