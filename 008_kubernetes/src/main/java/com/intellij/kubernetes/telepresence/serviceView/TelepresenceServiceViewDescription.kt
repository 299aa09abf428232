/*
 * Describes the top-level "Telepresence Interception" node of the service view. It takes its
 * panel, selection and API model from the contributor's content. Actions see the row currently
 * selected in that content, not a fixed object. A double-click can open the content in an editor
 * tab, but only when the showServiceViewContentInEditor flag is set.
 */
package com.intellij.kubernetes.telepresence.serviceView

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.telepresence.TELEPRESENCE_INTERCEPTION_KEY
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.SimpleTextAttributes
import java.awt.event.MouseEvent
import javax.swing.JComponent

internal class TelepresenceServiceViewDescription(private val contributor: TelepresenceServiceViewContributor) :
  ServiceViewDescriptor, UiDataProvider {

  /**
   * The fixed label and icon for the group node, read through value in getPresentation.
   */
  val presentationValue = RecomputableValue<ItemPresentation> {
    with(PresentationData()) {
      addText("Telepresence Interception", SimpleTextAttributes.REGULAR_ATTRIBUTES)
      setIcon(AllIcons.Modules.Split)
      this
    }
  }

  /**
   * Publishes whatever item is selected in the contributor's content at snapshot time, so the
   * value follows the current selection.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    sink[TELEPRESENCE_INTERCEPTION_KEY] = contributor.content.selectedItem
  }

  override fun getPresentation(): ItemPresentation =
    presentationValue.value

  /**
   * A constant id, so there is only one such node per contributor.
   */
  override fun getId(): String =
    "Telepresence.Interception"

  override fun getContentComponent(): JComponent? =
    contributor.content.component

  override fun getToolbarActions(): ActionGroup {
    val actions = createToolbarAndPopupActions()
    return DefaultActionGroup(actions)
  }

  override fun getPopupActions(): ActionGroup {
    val actions = createToolbarAndPopupActions()
    return DefaultActionGroup(actions)
  }

  /**
   * Holds the single action registered as "Telepresence.CreateInterceptionFromList".
   */
  private fun createToolbarAndPopupActions(): DefaultActionGroup {
    val actions = arrayOf(
      ActionManager.getInstance().getAction("Telepresence.CreateInterceptionFromList")
    )
    return DefaultActionGroup(*actions)
  }

  /**
   * Returning true tells the service view the click was handled.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean {
    if (!showServiceViewContentInEditor) {
      return false // bypass showing the content in the editor
    }

    // Opens the contributor's panel in an editor, using this descriptor's presentation and id, for
    // the API model's project.
    showContentInEditor(
      contributor.apiModel.project,
      contributor.content.component,
      this,
      presentation,
      id,
      contributor
    )
    return true
  }

}
