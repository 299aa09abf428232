/*
 * Computes the URL path context for a REST resource class or method, with "{...}" placeholders and
 * no query-parameter parsing. getUrlPathContext merges several parts into one UrlPathContext: the
 * HTTP method annotation, the consumed content types, the declaration's own path, and the base URI
 * from a rest-client registration on the class. The parsing of that URI into scheme, authority and
 * path is done by parseFullUrl. When the context resolves, the path is prefixed with application
 * paths and with either the class path or the chain of parent method paths, which getParentPaths
 * builds recursively.
 */
package com.intellij.ws.rest.model.jam

import com.intellij.jam.JamService
import com.intellij.jam.model.util.getJamElementForMethodOrSupers
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.PlaceholderSplitEscaper
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.microservices.utils.UrlMappingBuilder
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.ws.rest.model.getConsumedContentTypesSet
import com.intellij.ws.rest.model.jam.microprofile.MicroprofileRegisterRestClient
import java.util.Locale
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object RsUrlPathSpecification : FrameworkUrlPathSpecification() {

  override val parser: UrlPksParser = UrlPksParser({ input, pattern ->
    PlaceholderSplitEscaper.create("{", "}", input, pattern)
  }, parseQueryParameters = false)

  data class RSParsedFullUrl(
    val schemes: List<String>,
    val authority: Set<String>,
    val url: UrlPath?,
  )

  override fun getUrlPathContext(declaration: PsiElement): UrlPathContext {
    val project = declaration.project
    val jamService = JamService.getJamService(project)
    val jamElement = getJamElementFromDeclaration(jamService, declaration)
    // The declaration itself when it is a class, otherwise its containing class; null for elements
    // that are neither.
    val psiClass = (declaration as? PsiClass) ?: (declaration as? PsiMember)?.containingClass
    val definedInInterface = psiClass?.isInterface
    val methodElement = getHttpMethod(jamService, declaration)
    val baseUri = psiClass?.let {
      jamService.getJamElement(psiClass, MicroprofileRegisterRestClient.META)?.baseUri
    }
    // With no registered base URI this gives the HTTP schemes, no authorities and a null base
    // path.
    val (schemes, authorities, baseUrl) = parseFullUrl(baseUri)

    val baseContext = UrlPathContext.supportingSchemes(schemes)
      .withAuthorities(authorities)
      .withMethod(methodElement?.getShortAnnoName()?.uppercase(Locale.getDefault()))
      .withDeclarationFlag(definedInInterface == false)
      .withContentTypes(getConsumedContentTypesSet(declaration))
      .applyOnResolve {
        subContexts(listOfNotNull(baseUrl))
          .let { context ->
            val classDeclaration = psiClass == (jamElement?.psiElement as PsiMember?)
            if (!classDeclaration && psiClass != null) {
              context.subContexts(getSubContexts(jamService, psiClass))
            } else context.subContexts(getApplicationPathSubContexts(psiClass))
          }
          .withAuthorities(resolveAuthorities(authorities, ModuleUtilCore.findModuleForPsiElement(declaration)))
      }

    // A declaration without a path annotation contributes an empty path.
    val url = jamElement?.resourceValue ?: ""

    return baseContext.subContext(parsePath(url))
  }

  private fun getApplicationPathSubContexts(psiClass: PsiClass?): List<UrlPath> {
    return psiClass?.let {
      // Application path elements with no value are dropped; each remaining one becomes a separate
      // prefix.
      RSJamModel.getApplicationPaths(it.project, it.resolveScope).toList().mapNotNull { path -> path.resourceValue }
        .map { parsePath(it) }
    } ?: emptyList()
  }

  private fun getSubContexts(jamService: JamService, psiClass: PsiClass?): List<UrlPath> {
    return if (psiClass != null) {
      val paths =
        RSJamModel.getApplicationPaths(psiClass.project, psiClass.resolveScope).toList().mapNotNull { path -> path.resourceValue }
      val jamPath = jamService.getJamElement(RSJamPath.PATH_JAM_KEY, psiClass)
      if (jamPath != null) {
        // A class-level path is appended to each application path. With no application paths the
        // class path stands alone.
        mergeApplicationPaths(paths, jamPath.resourceValue)
      }
      else {
        val subpaths = mutableListOf<UrlPath>()
        // Without a class path, each method path reported for the class is expanded through its
        // parent chain into full paths, and each is merged with the application paths.
        RSJamModel.findPsiMethodPath(psiClass).forEach { path ->
          getParentPaths(path, jamService).forEach { parentPath ->
            subpaths.addAll(mergeApplicationPaths(paths, parentPath))
          }
        }
        subpaths
      }
    }
    else {
      emptyList()
    }
  }

  @JvmStatic
  private fun mergeApplicationPaths(applicationPaths: List<String>, resourcePath: String?): List<UrlPath> {
    return resourcePath?.let { resourcePathItem ->
      if (applicationPaths.isEmpty()) {
        listOf(parsePath(UrlMappingBuilder(resourcePathItem).build()))
      } else {
        applicationPaths.map { path -> parsePath(UrlMappingBuilder(path).appendSegment(resourcePathItem).build()) }
      }
    } ?: emptyList()
  }

  /**
   * Climbs from a method path to enclosing classes until one has a class path. For a method path
   * "items" in a class with path "root", it returns "root" with "items" appended. A class without
   * a path is searched again for method paths, and each parent result is extended by this method's
   * path.
   */
  @JvmStatic
  private fun getParentPaths(rsJamPsiMethodPath: RSJamPsiMethodPath, jamService: JamService,
                             visitedPaths: ArrayList<PsiElement> = ArrayList()): List<String> {
    val paths = mutableListOf<String>()

    visitedPaths += rsJamPsiMethodPath.psiElement
    val containingClass = (rsJamPsiMethodPath.psiElement as PsiMethod).containingClass
      ?: return emptyList()
    val jamPath = jamService.getJamElement(RSJamPath.PATH_JAM_KEY, containingClass)

    if (jamPath != null) {
      paths += UrlMappingBuilder(jamPath.resourceValue).appendSegment(rsJamPsiMethodPath.resourceValue).build()
    }
    else {
      RSJamModel.findPsiMethodPath(containingClass).forEach { path ->
        // skip methods already on the current chain to avoid endless recursion
        if (!visitedPaths.contains(path.psiElement)) {
          // A fresh copy per branch keeps sibling branches from marking each other's methods as
          // visited, so only the current chain is tracked.
          val newVisitedContext = ArrayList<PsiElement>()
          newVisitedContext += visitedPaths
          getParentPaths(path, jamService, newVisitedContext).forEach { parentPath ->
            paths += UrlMappingBuilder(parentPath).appendSegment(rsJamPsiMethodPath.resourceValue).build()
          }
        }
      }
    }

    return paths
  }

  fun parseFullUrl(url: String?): RSParsedFullUrl {
    val fullUrl = url?.let { parser.parseFullUrl(PartiallyKnownString(url)) }
    val authorities = setOfNotNull(fullUrl?.authority?.valueIfKnown)
    // A scheme with no segments, or one not fully known, is dropped, which leaves the list empty
    // and triggers the fallback.
    val schemes = listOfNotNull(fullUrl?.scheme
      ?.takeIf { it.segments.isNotEmpty() }
      ?.valueIfKnown)
      .takeIf { it.isNotEmpty() }
      ?: UrlConstants.HTTP_SCHEMES // We want to fallback on HTTP schemes if we've got something weird
    return RSParsedFullUrl(schemes, authorities, fullUrl?.urlPath)
  }

  private fun getHttpMethod(jamService: JamService, declaration: PsiElement): RSHttpMethod? {
    // Only methods carry an HTTP method here; the annotation may come from the method or one it
    // overrides.
    return (declaration as? PsiMethod)?.let { jamService.getJamElementForMethodOrSupers(RSHttpMethod.RS_HTTP_METHOD_JAM_KEY, it) }
  }

  private fun getJamElementFromDeclaration(jamService: JamService, declaration: PsiElement): RSJamPath<*>? {
    // Lookup order for methods: the method or its supers, then the method itself, then its parent;
    // other elements check themselves, then their parent.
    return if (declaration is PsiMethod) {
      val jamElementForMethodOrSupers =
        jamService.getJamElementForMethodOrSupers(RSJamPath.PATH_JAM_KEY, declaration)
      if (jamElementForMethodOrSupers != null) return jamElementForMethodOrSupers
      jamService.getJamElement(RSJamPath.PATH_JAM_KEY, declaration) ?: jamService.getJamElement(RSJamPath.PATH_JAM_KEY, declaration.parent)
    }
    else {
      jamService.getJamElement(RSJamPath.PATH_JAM_KEY, declaration)
      ?: jamService.getJamElement(RSJamPath.PATH_JAM_KEY, declaration.parent)
    }
  }

  private fun resolveAuthorities(authorities: Set<String>, module: Module?): Set<String> {
    // Module authorities are consulted only when the base URI gave none, and only exact
    // authorities are kept.
    return if (module != null && authorities.isEmpty()) {
      getAuthoritiesByModule(module).mapNotNull { (it as? Authority.Exact)?.text }.toSet()
    }
    else authorities
  }
}
