// Stand-in for the host's injector of regular expressions into the {name: regex} placeholders of URL path strings.
package com.intellij.microservices.jvm.pathvars

import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import org.intellij.lang.regexp.RegExpLanguage
import org.jetbrains.uast.toUElement

abstract class PathVariableRegexInjector : MultiHostInjector {
  /** The strings whose placeholders hold regular expressions. */
  abstract val pattern: UExpressionPattern<*, *>

  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    if (context !is PsiLanguageInjectionHost || !pattern.accepts(context.toUElement())) return
    val text = context.text
    var depth = 0
    var regexStart = -1
    for ((i, c) in text.withIndex()) {
      when {
        c == '{' && depth++ == 0 -> regexStart = -1
        c == ':' && depth == 1 && regexStart < 0 -> regexStart = i + 1
        c == '}' && depth > 0 && --depth == 0 && regexStart >= 0 -> {
          val range = TextRange(regexStart, i)
          val leading = text.substring(regexStart, i).takeWhile { it == ' ' }.length
          registrar.startInjecting(RegExpLanguage.INSTANCE)
            .addPlace(null, null, context, TextRange(range.startOffset + leading, range.endOffset))
            .doneInjecting()
        }
      }
    }
  }
}
