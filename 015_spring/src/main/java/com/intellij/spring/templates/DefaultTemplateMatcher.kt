package com.intellij.spring.templates

import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import org.jetbrains.uast.UClass

/** Where a class is to be created. */
data class MatcherContext(val project: Project, val module: Module?, val directory: PsiDirectory? = null, val psiFile: PsiFile? = null)

/** Whether a class name fits a template. */
fun interface TemplateMatcher {
  fun isMatched(context: MatcherContext, name: String): Boolean
}

/** Completes a typed class name for a template. */
interface TemplatePredictionsProvider {
  suspend fun getPrediction(context: MatcherContext, prefix: String): String?
}

/** What a template handler is to create: a class named [className] from [templateName] in [dir]. */
data class TemplateHandlerContext(val dir: PsiDirectory, val className: String, val templateName: String, val language: Language?)

/** Creates the class of a template its own way and reports it (or null) to [classCreated]. */
fun interface TemplateHandler {
  fun handle(context: TemplateHandlerContext, classCreated: (UClass?) -> Unit)
}

/**
 * Matches class names that end with one of [suffixes] ("" matches every name) and completes a typed name with the first
 * suffix it lacks: "User" becomes "UserService" for ["Service"].
 */
class DefaultTemplateMatcher(private val suffixes: List<String>) : TemplateMatcher, TemplatePredictionsProvider {
  /**
   * An empty list of suffixes matches no name.
   */
  override fun isMatched(context: MatcherContext, name: String): Boolean = suffixes.any { name.endsWith(it) }

  override suspend fun getPrediction(context: MatcherContext, prefix: String): String? {
    // No prediction for an empty prefix or one with a non-empty suffix already: "OrderService"
    // with ["Service"] gives null.
    if (prefix.isEmpty() || suffixes.any { it.isNotEmpty() && prefix.endsWith(it) }) return null
    // Only the first non-empty suffix is used. With ["Service", "Impl"], "User" becomes
    // "UserService"; with only "", null.
    return suffixes.firstOrNull { it.isNotEmpty() }?.let { prefix + it }
  }
}
