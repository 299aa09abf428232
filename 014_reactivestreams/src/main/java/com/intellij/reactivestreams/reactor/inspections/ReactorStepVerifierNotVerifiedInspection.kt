/*
 * Flags an expression statement whose call chain starts with StepVerifier.create or
 * StepVerifier.withVirtualTime and whose last call does not start with verify, marking the last
 * call's name. The visitor lists the chain from the outermost call down through its qualifiers,
 * checks the root reference and the first call, then picks the quick fixes by the last call's
 * name.
 */
package com.intellij.reactivestreams.reactor.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiStatement
import com.intellij.reactivestreams.reactor.ReactorCoreBundle
import com.intellij.reactivestreams.reactor.intention.ReactorFinishStepVerifierQuickFix

/**
 * Reports a statement that builds a StepVerifier (StepVerifier.create(...)...) and never runs it with a verify call.
 */
class ReactorStepVerifierNotVerifiedInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      // Only a call that is the whole statement is checked, so the inner calls of a chain, whose
      // parents are expressions, are skipped.
      if (element !is PsiMethodCallExpression || element.parent !is PsiStatement) return
      // For StepVerifier.create(f).expectNext(1) the list is that call, then
      // StepVerifier.create(f), then the reference StepVerifier, where the walk stops because it
      // is not a call.
      val chain = generateSequence<PsiExpression>(element) { (it as? PsiMethodCallExpression)?.methodExpression?.qualifierExpression }.toList()
      val root = chain.last() as? PsiReferenceExpression ?: return
      val first = chain.getOrNull(chain.size - 2) as? PsiMethodCallExpression ?: return
      if (root.referenceName != "StepVerifier" || first.methodExpression.referenceName !in FACTORIES) return
      val last = element.methodExpression.referenceName
      if (last.startsWith("verify")) return
      // After a terminal expectation the chain is a StepVerifier that only verify() runs; before it, verifyComplete() ends it too.
      val fixes = if (TERMINAL_EXPECTATIONS.any { last.startsWith(it) }) arrayOf<LocalQuickFix>(ReactorFinishStepVerifierQuickFix.newAddVerifyQuickFix())
      else arrayOf(ReactorFinishStepVerifierQuickFix.newAddVerifyQuickFix(), ReactorFinishStepVerifierQuickFix.newAddVerifyCompleteQuickFix())
      holder.registerProblem(element.methodExpression.referenceNameElement, ReactorCoreBundle.message("inspection.step.verifier.not.verified.message"),
                             *fixes)
    }
  }

  private companion object {
    val FACTORIES = setOf("create", "withVirtualTime")
    val TERMINAL_EXPECTATIONS = listOf("expectComplete", "expectError", "expectTimeout", "thenCancel", "consumeErrorWith")
  }
}
