package com.intellij.spring.model.actions.create

import com.intellij.codeInsight.daemon.JavaErrorBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.openapi.util.text.StringUtil
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.spring.SpringApiIcons
import com.intellij.spring.SpringBundle
import com.intellij.spring.model.actions.PredictionsProvider
import com.intellij.spring.templates.MatcherContext
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import java.util.function.Supplier

/** New → Spring component in a package of Java sources. */
class CreateSpringJavaComponentAction(ref: PsiReference? = null) : CreateSpringComponentAction(
  Supplier { SpringBundle.message("action.Spring.Create.Component.text") }, Supplier { SpringBundle.message("action.Spring.Create.Component.description") },
  Supplier { SpringApiIcons.SpringBean }, ref, "java")

/** New → Spring component in a package of Kotlin sources. */
class CreateSpringKotlinComponentAction(ref: PsiReference? = null) : CreateSpringComponentAction(
  Supplier { SpringBundle.message("action.Spring.Create.Component.text") }, Supplier { SpringBundle.message("action.Spring.Create.Component.description") },
  Supplier { SpringApiIcons.SpringBean }, ref, "kt")

/** The language of the classes of [directory], by its files: "kt" where Kotlin files are and no Java ones, else "java". */
fun guessFileType(project: Project, directory: PsiDirectory): String? {
  // Extensions of the files directly in the folder, not in subfolders; files without an extension
  // are ignored.
  val extensions = directory.files.mapNotNull { it.virtualFile.extension }.toSet()
  // Never null: an empty folder, or one with any Java file, gives "java".
  return if ("kt" in extensions && "java" !in extensions) "kt" else "java"
}

/** Completes the typed name for the template of the kind chosen. */
class CreateSpringComponentActionBuildDialogClosure3(private val templateDescriptors: List<SpringFileTemplateDescriptor>,
                                                     private val context: MatcherContext) : PredictionsProvider {
  /**
   * Uses the first descriptor that offers the template; null when none does or it has no
   * predictions provider.
   */
  override suspend fun getPrediction(prefix: String, templateName: String?): String? =
    templateDescriptors.firstOrNull { templateName in it.fileTemplates }?.predictionsProvider?.getPrediction(context, prefix)
}

/** Takes a qualified class name whose short name is allowed at [level] and names no file of [directory] yet. */
class CreateSpringComponentActionBuildDialogClosure4(private val project: Project, private val level: LanguageLevel,
                                                     private val directory: PsiDirectory, private val action: CreateSpringComponentAction) :
  InputValidatorEx {
  override fun getErrorText(inputString: String): String? {
    // Empty input passes this check; canClose rejects it.
    if (inputString.isNotEmpty() && !PsiNameHelper.getInstance(project).isQualifiedName(inputString)) {
      return JavaErrorBundle.message("create.class.action.this.not.valid.java.qualified.name")
    }
    val shortName = StringUtil.getShortName(inputString)
    // For "a.b.var" only "var" is checked, at the given language level.
    if (PsiTypesUtil.isRestrictedIdentifier(shortName, level)) return JavaErrorBundle.message("restricted.identifier", shortName)
    // Only an unqualified name is checked against the folder, e.g. "Foo" with ext "kt" against
    // Foo.kt.
    if (!inputString.contains('.') && directory.findFile("$shortName.${action.ext}") != null) {
      return SpringBundle.message("create.component.exists", "$shortName.${action.ext}")
    }
    return null
  }

  /**
   * Any text may be typed; errors show through getErrorText and canClose decides whether the
   * dialog closes.
   */
  override fun checkInput(inputString: String): Boolean = true

  /**
   * Blank input cannot close the dialog, although getErrorText accepts empty text.
   */
  override fun canClose(inputString: String): Boolean = inputString.isNotBlank() && getErrorText(inputString) == null
}
