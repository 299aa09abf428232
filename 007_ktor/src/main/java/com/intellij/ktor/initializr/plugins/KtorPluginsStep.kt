/*
 * Builds one check box per plugin from the generator's list for the Ktor version chosen on the
 * settings step. When the step is left, it writes the ids of the selected plugins back to the
 * module info. Each box and its model are tied both ways. A click changes the model's selection,
 * and the model's select and unselect callbacks set the box, so plugins that another plugin pulls
 * in get ticked as well.
 */
package com.intellij.ktor.initializr.plugins

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ktor.initializr.KtorGeneratorWebAPI
import com.intellij.ktor.initializr.KtorModuleInfo
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

/** The wizard's plugin list for the chosen Ktor version: a check box per plugin, kept in step with its selection model. */
class KtorPluginsStep(private val moduleInfo: KtorModuleInfo, private val wizardContext: WizardContext) : ModuleWizardStep() {
  private val factory = KtorPluginModel.Factory()
  private var models = emptyList<KtorPluginModel>()
  private val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

  override fun getComponent(): JComponent = panel

  override fun updateStep() {
    // Returns with nothing built while no project settings exist, so the settings step's
    // updateDataModel has to run first.
    val plugins = KtorGeneratorWebAPI.getInstance().getPlugins(moduleInfo.projectSettings?.ktorVersion ?: return)
    factory.clearModels()
    // updateStep runs on every visit, so the old boxes are removed before new ones are added.
    panel.removeAll()
    models = plugins.map { factory.findOrCreate(it, plugins) }
    for (model in models) {
      val box = JCheckBox(model.name, model.selected).apply {
        // Plugins that can't be removed get a disabled box, so the user can't untick them.
        isEnabled = model.isRemovable
        toolTipText = model.shortDescription
      }
      // changeSelection toggles the model, so it is called only when the box and the model
      // disagree.
      box.addActionListener { if (box.isSelected != model.selected) model.changeSelection() }
      model.onSelect { box.isSelected = true }
      model.onUnselect { box.isSelected = false }
      panel.add(box)
    }
  }

  override fun updateDataModel() {
    moduleInfo.selectedPluginIds.clear()
    // The list is cleared first, so plugins unticked since the last call don't stay in it.
    models.filter { it.selected }.mapTo(moduleInfo.selectedPluginIds) { it.id }
  }
}
