/*
 * Shows a dialog that asks for the name of a test for one route, prefilled with a name built from
 * route and methodName, and returns the result through testName. The UI is built by
 * createCenterPanel, which binds a single text field to routeTestNameProperty so that edits in the
 * field update that property. The field's validators are registered through
 * validatedTextComponents and parentDisposable. doValidate then reads them through validateFields,
 * so an invalid name keeps the dialog from closing with OK.
 */
package com.intellij.ktor.actions.test.route

import com.intellij.ide.starters.shared.ValidationFunctions
import com.intellij.ide.starters.shared.withValidation
import com.intellij.ktor.KtorStarterBundle
import com.intellij.ktor.actions.test.TestActionsUtils
import com.intellij.ktor.initializr.settings.createTextField
import com.intellij.ktor.utils.ComponentWithFieldValidation
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent
import javax.swing.JTextField

class KtorRouteTestDialogImpl(
  val project: Project,
  val route: String,
  val methodName: String
) : DialogWrapper(project), ComponentWithFieldValidation, KtorRouteTestDialog {
  override val validatedTextComponents = mutableListOf<JTextField>()
  override val parentDisposable: Disposable = disposable

  private val propertyGraph = PropertyGraph()

  /**
   * Computed once, on first read, from route and methodName; after that it holds whatever the user
   * typed.
   */
  private val routeTestNameProperty: GraphProperty<String> = propertyGraph.lazyProperty {
    TestActionsUtils.calculateTestName(route, methodName)
  }

  override val testName: String
    get()=routeTestNameProperty.get()


  init {
    title = KtorStarterBundle.message("ktor.create.route.test.title")
    setOKButtonText(KtorStarterBundle.message("ktor.create.test.button.text"))
    // DialogWrapper.init() builds the UI and calls createCenterPanel, so the title and OK text are
    // set before it.
    init()
  }

  /**
   * Used by DialogWrapper to remember size and position, here shared by every instance of this
   * class.
   */
  override fun getDimensionServiceKey(): String {
    return javaClass.getName()
  }

  override fun getHelpId(): String {
    return "reference.ktor.dialogs.routeTest"
  }

  override fun createCenterPanel(): JComponent {

    return panel {

      createTextField(KtorStarterBundle.message("ktor.route.test.name"),
                      routeTestNameProperty,
                      true) {
        // Rejects empty names and names with slashes; the list and dialog disposable passed here
        // tie the checks to validateFields and to the dialog's lifetime.
        withValidation(listOf(ValidationFunctions.CHECK_NOT_EMPTY, TestActionsUtils.CHECK_NO_SLASHES), null, validatedTextComponents, disposable)
      }
    }
  }

  override fun doValidate(): ValidationInfo? = validateFields()

}
