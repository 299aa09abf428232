// Stand-in for the host's JAM helpers in Kotlin: the element of a method or of the methods it overrides.
package com.intellij.jam.model.util

import com.intellij.jam.JamService
import com.intellij.psi.PsiMethod
import com.intellij.semantic.SemKey

/** The element of [key] on [method], or else on the first method of a supertype with the same name and parameter count. */
fun <T> JamService.getJamElementForMethodOrSupers(key: SemKey<T>, method: PsiMethod): T? {
  getJamElement(key, method)?.let { return it }
  val containingClass = method.containingClass ?: return null
  return JamCommonUtil.getSuperClassList(containingClass).drop(1).asSequence()
    .flatMap { it.findMethodsByName(method.name, false).asSequence() }
    .filter { it.parameterList.parametersCount == method.parameterList.parametersCount }
    .firstNotNullOfOrNull { getJamElement(key, it) }
}
