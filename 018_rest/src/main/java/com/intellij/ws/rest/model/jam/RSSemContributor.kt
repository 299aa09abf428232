/*
 * Registers the JAX-RS model providers with SEM. Class paths, method paths and application paths
 * are each built by JamService from their META. Resource methods are detected by searching the
 * method for a known or custom HTTP method designator. A class that carries both @Path and
 * @ApplicationPath gets an element under each key.
 */
package com.intellij.ws.rest.model.jam

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.jam.JamService
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.semantic.SemContributor
import com.intellij.semantic.SemRegistrar
import com.intellij.ws.rest.constants.RSAnnotations
import com.intellij.ws.rest.model.jam.httpMethods.RSCustomHttpMethod

/**
 * Registers the JAX-RS model elements under their keys: class and method paths, application paths and resource methods.
 */
class RSSemContributor : SemContributor() {
  override fun registerSemProviders(registrar: SemRegistrar, project: Project) {
    // Fetched once and captured by the three providers below.
    val jamService = JamService.getJamService(project)
    registrar.registerSemElementProvider(RSJamPsiClassPath.CLASS_JAM_KEY, PsiClass::class.java) {
      jamService.getJamElement(it, RSJamPsiClassPath.META)
    }
    registrar.registerSemElementProvider(RSJamPsiMethodPath.METHOD_JAM_KEY, PsiMethod::class.java) {
      jamService.getJamElement(it, RSJamPsiMethodPath.META)
    }
    registrar.registerSemElementProvider(RSApplicationPath.PATH_JAM_KEY, PsiClass::class.java) {
      jamService.getJamElement(it, RSApplicationPath.META)
    }
    // A resource method carries a standard designator or one that the module declares with @HttpMethod.
    registrar.registerSemElementProvider(RSHttpMethod.RS_HTTP_METHOD_JAM_KEY, PsiMethod::class.java) { method ->
      val custom = ModuleUtilCore.findModuleForPsiElement(method)?.let { RSCustomHttpMethod.getMetaAnnotations(it) }.orEmpty()
      // A method in no module is checked only against the standard designators. The first
      // designator found is kept by its qualified name, so jakarta.ws.rs.GET later gives the short
      // name GET.
      AnnotationUtil.findAnnotation(method, RSAnnotations.HTTP_ANNOTATIONS + custom)?.let { RSHttpMethod(method, it.qualifiedName) }
    }
  }
}
