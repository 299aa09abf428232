/*
 * Tells the CDI bean model to treat classes carrying the javax or jakarta Path annotation, and
 * RegisterRestClient types, as beans. It also lets a RestClient qualifier be resolved through
 * RegisterRestClient. Non-interface Path classes are still flagged as not injectable.
 */
package com.intellij.ws.rest.cdi

import com.intellij.cdi.beans.CdiAnnotationsProvider
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiClass
import com.intellij.ws.rest.constants.RSAnnotations

class RSCdiAnnotationsProvider : CdiAnnotationsProvider {

  private val PATH_ANNOTATIONS = listOf(RSAnnotations.PATH.javax(),
                                        RSAnnotations.PATH.jakarta())

  override fun getCustomQualifierMappings(): Map<String, String> = mapOf(
    "org.eclipse.microprofile.rest.client.inject.RestClient" to "org.eclipse.microprofile.rest.client.inject.RegisterRestClient"
  )

  override fun getCustomBeanAnnotations(): List<String> {
    return listOf(RSAnnotations.PATH.javax(),
                  RSAnnotations.PATH.jakarta(),
                  "org.eclipse.microprofile.rest.client.inject.RegisterRestClient")
  }

  override fun isNonInjectableBean(psiClass: PsiClass): Boolean {
    // Interfaces are excluded, so an interface annotated with Path stays injectable while a class
    // annotated with Path does not.
    return !psiClass.isInterface && AnnotationUtil.isAnnotated(psiClass, PATH_ANNOTATIONS, 0)
  }
}
