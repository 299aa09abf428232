/*
 * Tells whether a class is embeddable or a mapped superclass by checking the class for the
 * matching annotation under each of its names.
 */
package com.intellij.jpa.jpb.model.util

import com.intellij.javaee.utils.JavaeeClass
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants
import com.intellij.psi.PsiClass

/** The JPA kind of a class, from its annotation (javax or jakarta). */
object EntityUtil {
  @JvmStatic
  fun isEmbeddable(psiClass: PsiClass): Boolean = hasAnnotation(psiClass, JpaAnnotationConstants.EMBEDDABLE_ANNO)

  @JvmStatic
  fun isMappedSuperclass(psiClass: PsiClass): Boolean = hasAnnotation(psiClass, JpaAnnotationConstants.MAPPED_SUPERCLASS_ANNO)

  /**
   * True when the class carries any one of the names that the annotation constant lists.
   */
  private fun hasAnnotation(psiClass: PsiClass, annotation: JavaeeClass) = annotation.all().any { psiClass.hasAnnotation(it) }
}
