// Stand-in for the host's JPA query language (JPQL): the language, a query file whose elements are the query's
// parameters (:name, ?1) between runs of other text, and its injection into the query strings of createQuery calls and
// of @NamedQuery's query.
package com.intellij.persistence.ql

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNameValuePair
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.source.Out
import com.intellij.psi.impl.source.PsiElementBase
import com.intellij.psi.impl.source.PsiFileBase

object JpqlLanguage : Language("JPQL")

class JpqlFile(project: Project, name: String, text: String) : PsiFileBase(project, LightVirtualFile(name, text), JpqlLanguage) {
  private val parts: List<PsiElementBase> = buildList {
    var end = 0
    for (match in PARAMETER.findAll(text)) {
      if (match.range.first > end) add(JpqlText(project, text.substring(end, match.range.first)))
      add(JpqlParameter(project, match.value))
      end = match.range.last + 1
    }
    if (end < text.length) add(JpqlText(project, text.substring(end)))
  }.onEach { adopt(it) }

  override fun getChildren(): Array<PsiElement> = parts.toTypedArray()

  override fun write(out: Out) {
    parts.forEach { out.el(it) }
  }

  private companion object {
    val PARAMETER = Regex(":[A-Za-z_][A-Za-z0-9_]*|\\?\\d+")
  }
}

/** A parameter of a query: :name, or ?1 by position; its name is the name or the position. */
class JpqlParameter(project: Project, private val parameterText: String) : PsiElementBase(project), PsiNamedElement {
  override fun getName(): String = parameterText.substring(1)

  override fun write(out: Out) {
    out.t(parameterText)
  }
}

class JpqlText(project: Project, private val rawText: String) : PsiElementBase(project) {
  override fun write(out: Out) {
    out.t(rawText)
  }
}

/** Injects JPQL into the string that is the first argument of a createQuery call or the query of a @NamedQuery. */
class JpqlInjector : MultiHostInjector {
  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    val literal = context as? PsiLiteralExpression ?: return
    if (literal.value !is String) return
    val parent = literal.parent
    val isQuery = parent is PsiMethodCallExpression && parent.methodExpression.referenceName == "createQuery" && parent.arguments.firstOrNull() == literal ||
                  parent is PsiNameValuePair && parent.attributeName == "query" &&
                  (parent.parent as? PsiAnnotation)?.qualifiedName in setOf("javax.persistence.NamedQuery", "jakarta.persistence.NamedQuery")
    if (!isQuery) return
    registrar.startInjecting(JpqlLanguage).addPlace(null, null, literal as PsiLanguageInjectionHost, TextRange(1, literal.text.length - 1))
      .doneInjecting()
  }
}
