/*
 * Asks for a Spring component's class name and its template, then hands both to a caller-supplied
 * handler. buildDialog fills a CompletablePopupBuilderImpl with one kind per template descriptor.
 * Its kind selector, prediction provider and the later file creator all find the descriptor again
 * by display name. selectTemplate builds the matcher context from the file, shows the dialog and
 * calls templateHandler instead of creating a file itself. Outside headless mode, the builder
 * shows a Swing option pane that updates a clickable name prediction after every edit or kind
 * change.
 */
package com.intellij.spring.model.actions

import com.intellij.CommonBundle
import com.intellij.codeInsight.daemon.JavaErrorBundle
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.spring.SpringBundle
import com.intellij.spring.templates.MatcherContext
import com.intellij.spring.templates.SpringFileTemplateDescriptor

fun buildDialog(
  project: Project,
  context: MatcherContext,
  beanClassName: String? = null,
  templates: Collection<SpringFileTemplateDescriptor>
): CompletablePopupBuilderImpl {
  val builder = CompletablePopupBuilderImpl(project)

  builder.title = SpringBundle.message("action.Spring.Create.Component.dialog.title")

  for (springFileTemplateDescriptor in templates) {
    // The display name serves as both kind name and template name, so lookups by template name
    // work; with duplicate display names, find returns the first descriptor.
    builder.addKind(springFileTemplateDescriptor.displayName, springFileTemplateDescriptor.icon, springFileTemplateDescriptor.displayName)
  }

  builder.setKindSelector { newElementName, presentation ->
    val springFileTemplateDescriptor = templates.find { it.displayName == presentation.templateName } ?: return@setKindSelector false
    springFileTemplateDescriptor.templateMatcher.isMatched(context, newElementName)
  }

  builder.setPredictionProvider(object : PredictionsProvider {
    override suspend fun getPrediction(prefix: String, templateName: String?): String? {
      val springFileTemplateDescriptor = templates.find { it.displayName == templateName } ?: return null
      // Yields null when the descriptor has no predictions provider, which hides the prediction
      // button.
      return springFileTemplateDescriptor.predictionsProvider?.getPrediction(context, prefix)
    }
  })

  builder.setValidator(object : InputValidatorEx {
    override fun getErrorText(inputString: String): String? {
      // Empty input passes this check; canClose rejects blank input separately.
      if (inputString.isNotEmpty() && !PsiNameHelper.getInstance(project).isQualifiedName(inputString))
        return JavaErrorBundle.message("create.class.action.this.not.valid.java.qualified.name")
      val shortName = StringUtil.getShortName(inputString)
      // Only the last segment is checked, so for "com.demo.var" the identifier "var" is tested at
      // the project's language level.
      if (PsiTypesUtil.isRestrictedIdentifier(shortName, PsiUtil.getLanguageLevel(project))) {
        return JavaErrorBundle.message("restricted.identifier", shortName)
      }
      return null
    }

    // Typing is never blocked; errors are enforced only when closing.
    override fun checkInput(inputString: String) = true

    override fun canClose(inputString: String): Boolean {
      return !inputString.isBlank() && getErrorText(inputString) == null
    }

  })
  beanClassName?.let { builder.setDefaultText(it) }
  return builder
}

fun selectTemplate(
  project: Project,
  module: Module?,
  psiFile: PsiFile,
  beanClassName: String? = null,
  templates: Collection<SpringFileTemplateDescriptor>,
  templateHandler: (templateDescriptor: SpringFileTemplateDescriptor, newName: String) -> Unit
) {
  val context = MatcherContext(project, module, psiFile.containingDirectory, psiFile)
  buildDialog(project, context, beanClassName, templates).show(CommonBundle.getErrorTitle(), null, object : CreateFileFromTemplateDialog.FileCreator<PsiElement?> {
    override fun createFile(name: String, templateName: String): PsiElement? {
      val springFileTemplateDescriptor = templates.find { it.displayName == templateName } ?: return null
      templateHandler(springFileTemplateDescriptor, name)
      // Creation is left to templateHandler, so the dialog's consumer always receives null from
      // this creator.
      return null
    }

    override fun getActionName(name: String, templateName: String) = SpringBundle.message("progress.creating.component", name)

    // Runs outside a write action, so the handler must open one if it changes PSI.
    override fun startInWriteAction() = false
  }) {
  }
}

/** Completes a typed class name for the template chosen. */
interface PredictionsProvider {
  suspend fun getPrediction(prefix: String, templateName: String?): String?
}

/**
 * The popup that asks for a component's class name and template: besides the name and the kinds, it shows the name the
 * predictions provider completes the typed text to, taken with the button that shows it.
 */
class CompletablePopupBuilderImpl(private val project: Project) : CreateFileFromTemplateDialog.Builder("") {
  /**
   * Stays null until setPredictionProvider is called, and then no prediction is shown.
   */
  private var predictions: PredictionsProvider? = null

  fun setPredictionProvider(provider: PredictionsProvider) {
    predictions = provider
  }

  override fun <T : Any?> show(errorTitle: String, selectedItem: String?, creator: CreateFileFromTemplateDialog.FileCreator<T>,
                               consumer: java.util.function.Consumer<in T>) {
    if (com.intellij.openapi.application.ApplicationManager.getApplication().isHeadlessEnvironment) {
      // Headless runs fall back to the superclass dialog, so the Swing code below never runs
      // there.
      return super.show(errorTitle, selectedItem, creator, consumer)
    }
    val field = javax.swing.JTextField(defaultText, 30)
    val kindBox = javax.swing.JComboBox(kinds.map { it.kind }.toTypedArray())
    val prediction = javax.swing.JButton()
    fun predict() {
      // runBlocking waits on the calling thread for the suspend provider. getOrNull turns a
      // missing selection (-1) into a null template name.
      prediction.text = kotlinx.coroutines.runBlocking { predictions?.getPrediction(field.text, kinds.getOrNull(kindBox.selectedIndex)?.templateName) }.orEmpty()
      prediction.isVisible = prediction.text.isNotEmpty()
    }
    field.document.addDocumentListener(object : javax.swing.event.DocumentListener {
      override fun insertUpdate(e: javax.swing.event.DocumentEvent?) = predict()
      override fun removeUpdate(e: javax.swing.event.DocumentEvent?) = predict()
      override fun changedUpdate(e: javax.swing.event.DocumentEvent?) = predict()
    })
    kindBox.addActionListener { predict() }
    // Copying the prediction into the field fires the document listener, which computes a new
    // prediction from it.
    prediction.addActionListener { field.text = prediction.text }
    // Preselects the kind that kindFor returns for the default text, if there is one.
    kindFor(defaultText)?.let { kindBox.selectedIndex = kinds.indexOf(it) }
    predict()
    val panel = javax.swing.JPanel().apply { add(field); add(kindBox); add(prediction) }
    // Shows the pane again after each rejected OK, and cancel returns without calling the
    // consumer.
    while (javax.swing.JOptionPane.showConfirmDialog(null, panel, title, javax.swing.JOptionPane.OK_CANCEL_OPTION) == javax.swing.JOptionPane.OK_OPTION) {
      val name = field.text
      val error = (validator as? InputValidatorEx)?.getErrorText(name)
      if (validator?.canClose(name) == false || kindBox.selectedIndex < 0) {
        // With blank input the validator has no error text, so the message shows the name itself,
        // which is empty.
        javax.swing.JOptionPane.showMessageDialog(null, error ?: name, errorTitle, javax.swing.JOptionPane.ERROR_MESSAGE)
        continue
      }
      // The combo box was filled from kinds in the same order, so its index selects the matching
      // kind.
      consumer.accept(creator.createFile(name, kinds[kindBox.selectedIndex].templateName))
      return
    }
  }
}
