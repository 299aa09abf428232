// Stand-in for the microservices plugin's call sites: the arguments given at a position to the constructor of a class,
// across the project's Java files.
package com.intellij.microservices.jvm.callsites

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNewExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.toUElementOfType

/** An argument at a call site, and its constant text. */
class CallSite(val psiElement: PsiElement) {
  val value: String? get() = psiElement.toUElementOfType<UExpression>()?.evaluate() as? String
}

/** Collects the argument number [argumentIndex] of each construction of [classFqn]; [id] names the collector. */
class ArgumentCallSiteCollector(val id: String, private val classFqn: String, private val argumentIndex: Int) : UserDataHolderBase() {
  fun getCallSitesSequence(project: Project): Sequence<CallSite> = PsiManager.getInstance(project).files.asSequence()
    .filterIsInstance<PsiJavaFile>()
    .flatMap { elements(it) }
    .filterIsInstance<PsiNewExpression>()
    .filter { (it.type as? PsiClassType)?.qualifiedName == classFqn }
    .mapNotNull { it.arguments.getOrNull(argumentIndex) }
    .map { CallSite(it) }

  private fun elements(element: PsiElement): Sequence<PsiElement> = sequenceOf(element) + element.children.asSequence().flatMap { elements(it) }
}
