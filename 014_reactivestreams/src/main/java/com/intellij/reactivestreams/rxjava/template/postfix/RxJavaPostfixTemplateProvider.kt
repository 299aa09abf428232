package com.intellij.reactivestreams.rxjava.template.postfix

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiJavaFile
import com.intellij.reactivestreams.rxjava.util.RxJavaPublisher

/**
 * The RxJava postfix templates: `value.flowable` gives `Flowable.just(value)`, and so on for each publisher, of the RxJava
 * version that the file uses.
 */
class RxJavaPostfixTemplateProvider : PostfixTemplateProvider {
  /**
   * There is one template for each publisher, four in all, with keys .flowable, .observable,
   * .single and .maybe.
   */
  override fun getTemplates(): Set<PostfixTemplate> = RxJavaPublisher.entries.map(::RxJavaJustPostfixTemplate).toSet()
}

private class RxJavaJustPostfixTemplate(private val publisher: RxJavaPublisher) :
  PostfixTemplate(publisher.className.lowercase(), "${publisher.className}.just(expr)") {
  /**
   * A template applies only to an expression for which some RxJava version is found for this
   * publisher.
   */
  override fun isApplicable(context: PsiElement, copyDocument: Document?, newOffset: Int): Boolean =
    context is PsiExpression && getRxJavaVersionFromElement(context, publisher) != null

  override fun expand(context: PsiElement, editor: Editor?) {
    val version = getRxJavaVersionFromElement(context, publisher) ?: return
    val qualifiedName = publisher.qualifiedName(version)
    // If the class is not on the element's class path, the expression is left unchanged.
    val publisherClass = JavaPsiFacade.getInstance(context.project).findClass(qualifiedName, context.resolveScope) ?: return
    val file = context.containingFile as? PsiJavaFile
    // The short name is used unless the file imports another class of that name (the other version's).
    val name = if (file == null || file.importNames.any { it.endsWith(".${publisher.className}") && it != qualifiedName }) qualifiedName
    else publisher.className.also { file.importClass(publisherClass) }
    // The expression text is wrapped, so "a" becomes Single.just("a").
    context.replace(JavaPsiFacade.getInstance(context.project).elementFactory.createExpressionFromText("$name.just(${context.text})", context))
  }
}
