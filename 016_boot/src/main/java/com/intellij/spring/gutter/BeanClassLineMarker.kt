package com.intellij.spring.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiIdentifier

/** Adds gutter marks to a class of a Spring module (extension point com.intellij.spring.beanClassLineMarker). */
interface BeanClassLineMarker {
  /** Adds to [result] the marks of [psiClass], placed on [psiElement], its name. */
  fun annotate(psiClass: PsiClass, psiElement: PsiElement, result: MutableCollection<in LineMarkerInfo<*>>)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<BeanClassLineMarker> = ExtensionPointName("com.intellij.spring.beanClassLineMarker")
  }
}

/** Hands each class name of a file to the [BeanClassLineMarker]s. */
class SpringBeanClassLineMarkerProvider : LineMarkerProvider {
  /**
   * All marks come from the slow pass; the fast pass never adds one.
   */
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

  override fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    for (element in elements) {
      val psiClass = element.parent as? PsiClass ?: continue
      // Only a class's own name identifier passes, so each class is handed on once, not once for
      // each of its child elements.
      if (element !is PsiIdentifier || psiClass.nameIdentifier != element) continue
      // Every extension sees every class and decides for itself whether to add a mark.
      BeanClassLineMarker.EP_NAME.extensionList.forEach { it.annotate(psiClass, element, result) }
    }
  }
}
