/*
 * Offers a quick fix that appends a no-argument `verify` or `verifyComplete` call to an existing
 * call. The call enclosing the given identifier becomes the receiver of a newly generated call,
 * and the combined expression replaces the original. Instances come only from the two factory
 * methods, and each fixes the method name used in both the displayed name and the generated call.
 */
package com.intellij.reactivestreams.reactor.intention

import com.intellij.modcommand.ModPsiUpdater
import com.intellij.modcommand.PsiUpdateModCommandQuickFix
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.reactivestreams.reactor.ReactorCoreBundle
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.generate.UastCodeGenerationPlugin
import org.jetbrains.uast.generate.generationPlugin
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElementOfType

class ReactorFinishStepVerifierQuickFix private constructor(private val methodName: String) : PsiUpdateModCommandQuickFix() {
  override fun getFamilyName(): String = ReactorCoreBundle.message("intention.finish.step.verifier.quickfix.name", methodName)

  override fun applyFix(project: Project, element: PsiElement, updater: ModPsiUpdater) {
    // If the element is not an identifier or no enclosing call is found, the fix leaves the code
    // unchanged. A missing generation plugin or element factory has the same effect.
    val methodCall = element.toUElementOfType<UIdentifier>()?.let { it.getUCallExpression(3) } ?: return
    val plugin = methodCall.generationPlugin ?: return
    val factory = plugin.getElementFactory(project) ?: return

    // The old call is passed as the receiver, so `a.b()` becomes `a.b().verify()` with an empty
    // argument list.
    val newCall = factory.createCallExpression(
      methodCall, methodName, emptyList(), null, UastCallKind.METHOD_CALL
    ) ?: return
    if (methodCall != newCall) {
      val replaced = UastCodeGenerationPlugin.byLanguage(methodCall.lang)?.replace(methodCall, newCall, UCallExpression::class.java)
      // A failed replacement is only logged as a warning, and the fix does not throw.
      if (replaced == null) Logger.getInstance(UastCodeGenerationPlugin::class.java)
        .warn("failed replacing the $methodCall with $newCall")
    }
  }

  companion object {
    @JvmStatic
    fun newAddVerifyQuickFix(): ReactorFinishStepVerifierQuickFix {
      return ReactorFinishStepVerifierQuickFix("verify")
    }

    @JvmStatic
    fun newAddVerifyCompleteQuickFix(): ReactorFinishStepVerifierQuickFix {
      return ReactorFinishStepVerifierQuickFix("verifyComplete")
    }
  }
}
