/*
 * Exposes JAX-RS resource methods to the URL resolving framework. The factory creates a resolver
 * only for projects with the REST library. The resolver walks every module and turns each mapping
 * from the JAM model into a target. Resolved targets are then filtered by HTTP method. Each target
 * wraps one mapping and its module, parses its path, and reads query parameters through the shared
 * list of query-parameter supports.
 */
package com.intellij.ws.rest.providers

import com.intellij.icons.AllIcons
import com.intellij.microservices.jvm.url.AnnotationQueryParameterSupport
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.ws.rest.constants.RSAnnotations
import com.intellij.ws.rest.model.jam.RSHttpMappingInfo
import com.intellij.ws.rest.model.jam.RSJamModel
import com.intellij.ws.rest.model.jam.RsUrlPathSpecification
import com.intellij.ws.rest.utils.RSUtils
import java.util.Locale
import javax.swing.Icon

/**
 * One support per query-parameter annotation name, built once when the file loads and reused by
 * every target's queryParameters.
 */
val annotationQueryParameterSupports: List<AnnotationQueryParameterSupport> =
  RSAnnotations.QUERY_PARAM.all().map { AnnotationQueryParameterSupport(RsUrlPathSpecification, it) }

/**
 * The JAX-RS endpoints of a project: each resource method of each module, under every application path.
 */
class RSHttpUrlResolver(private val project: Project) : UrlResolver {
  /**
   * Pairs each mapping with the module it came from, so the target can report that module, and
   * merges all modules into one list.
   */
  private fun targets(mappings: (Module) -> Sequence<RSHttpMappingInfo>): List<UrlTargetInfo> =
    ModuleManager.getInstance(project).modules.flatMap { module -> mappings(module).map { RSUrlTargetInfo(it, module) } }

  override fun getVariants(): Iterable<UrlTargetInfo> = targets { RSJamModel.getAllServerPathsVariants(it).asSequence() }

  /**
   * A null request method matches every target. Otherwise the method must equal the target's
   * single upper-cased name exactly, since the comparison is case-sensitive.
   */
  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> =
    targets { RSJamModel.resolvePaths(it, request.path) }.filter { request.method == null || request.method in it.methods }

  class Factory : UrlResolverFactory {
    /**
     * Returning null means this project gets no JAX-RS resolver at all.
     */
    override fun forProject(project: Project): UrlResolver? = if (RSUtils.hasRestLibrary(project)) RSHttpUrlResolver(project) else null
  }
}

private class RSUrlTargetInfo(private val mapping: RSHttpMappingInfo, override val module: Module) : UrlTargetInfo {
  /**
   * The cast throws ClassCastException when the target is built if the mapping's element is not a
   * method.
   */
  private val method = mapping.mapping.psiElement as PsiMethod

  override val path: UrlPath = RsUrlPathSpecification.parsePath(RSUtils.getResourcePath(mapping))
  /**
   * The HTTP method is the annotation's short name upper-cased with the default locale.
   */
  override val methods: Set<String> = setOf(mapping.mapping.getShortAnnoName().uppercase(Locale.getDefault()))
  override val icon: Icon get() = AllIcons.Nodes.Method
  /**
   * Empty when the holder has no name.
   */
  override val source: String get() = mapping.holder.name ?: ""
  override val queryParameters: List<String> get() = annotationQueryParameterSupports.flatMap { it.getQueryParameters(method) }

  override fun resolveToPsiElement(): PsiElement = method
}
