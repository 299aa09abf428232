/*
 * Flags map, mapNotNull and flatMap calls whose receiver is a Mono<Void> and whose function
 * parameter type takes its input through a wildcard, marking the method name. When the lambda
 * never reads its parameter, the inspection also offers a fix that passes the qualified call to
 * replaceMapToThen.
 */
package com.intellij.reactivestreams.reactor.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.modcommand.PsiUpdateModCommandQuickFix
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiWildcardType
import com.intellij.reactivestreams.reactor.ReactorCoreBundle
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.generate.generationPlugin
import org.jetbrains.uast.toUElementOfType

/**
 * Reports map, mapNotNull and flatMap on a Mono<Void>: the Mono completes without a value, so the function never runs.
 */
class ReactorTransformationOnMonoVoidInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (element !is PsiMethodCallExpression) return
      // The call is examined in UAST as a qualified expression: its receiver gives the Mono type
      // and its selector gives the called method.
      val qualified = element.toUElementOfType<UQualifiedReferenceExpression>() ?: return
      val call = qualified.selector as? UCallExpression ?: return
      if (!isTransformationMethod(call) || !isMonoVoidType(qualified.receiver)) return
      // A function that reads its argument cannot become a supplier, so then() is offered only for one that does not.
      val fixes = if (calculateLambdaArgumentUsage(call) == 0) arrayOf<LocalQuickFix>(ReplaceWithThenFix()) else LocalQuickFix.EMPTY_ARRAY
      holder.registerProblem(element.methodExpression.referenceNameElement,
                             ReactorCoreBundle.message("inspection.transformation.on.mono.void.message", call.methodName!!), *fixes)
    }
  }

  /** A method named like a transformation whose function takes the Mono's value: its input type is ? super T. */
  private fun isTransformationMethod(call: UCallExpression): Boolean {
    if (call.methodName !in TRANSFORMATION_METHODS) return false
    // The resolved method's first parameter, the function, must have a class type; a call that
    // does not resolve or has no parameters is not reported.
    val function = call.resolve()?.parameterList?.parameters?.firstOrNull()?.type as? PsiClassType ?: return false
    // Only the first type argument of the function type is kept. It passes through the named
    // filter, is read as a wildcard, and its bound goes to the named predicate, so any match
    // reports the call.
    return function.parameters.take(1)
      .filter(ReactorTransformationOnMonoVoidInspectionDoBuildVisitorIsTransformationMethodInlinedFilterIsInstanceClosure1x1)
      .map { (it as PsiWildcardType).bound }
      .any(ReactorTransformationOnMonoVoidInspectionDoBuildVisitorIsTransformationMethodInlinedFilterIsInstanceClosure1x2)
  }

  private class ReplaceWithThenFix : PsiUpdateModCommandQuickFix() {
    override fun getFamilyName(): String = ReactorCoreBundle.message("inspection.transformation.on.mono.void.fix.name")

    override fun applyFix(project: Project, element: PsiElement, updater: ModPsiUpdater) {
      // element is the method name registered above; its grandparent is the method call, whose
      // UAST form is the qualified expression.
      val qualified = element.parent?.parent?.toUElementOfType<UQualifiedReferenceExpression>() ?: return
      // The fix does nothing when the language has no UAST generation plugin.
      val factory = qualified.generationPlugin?.getElementFactory(project) ?: return
      replaceMapToThen(qualified, factory)
    }
  }

  private companion object {
    val TRANSFORMATION_METHODS = setOf("map", "mapNotNull", "flatMap")
  }
}
