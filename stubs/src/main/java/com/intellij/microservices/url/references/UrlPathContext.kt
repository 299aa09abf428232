// Stand-in for the host's URL context of a declaration: schemes, authorities, HTTP method, content types and the path
// prefixes, some of them worked out only when the context is resolved.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath

class UrlPathContext private constructor(
  val schemes: List<String>,
  val authorities: Set<String>,
  val method: String?,
  val isDeclaration: Boolean,
  val contentTypes: Set<String>,
  val paths: List<UrlPath>,
  private val onResolve: List<UrlPathContext.() -> UrlPathContext>,
) {
  private fun copy(authorities: Set<String> = this.authorities, method: String? = this.method, isDeclaration: Boolean = this.isDeclaration,
                   contentTypes: Set<String> = this.contentTypes, paths: List<UrlPath> = this.paths,
                   onResolve: List<UrlPathContext.() -> UrlPathContext> = this.onResolve) =
    UrlPathContext(schemes, authorities, method, isDeclaration, contentTypes, paths, onResolve)

  fun withAuthorities(authorities: Collection<String>): UrlPathContext = copy(authorities = authorities.toSet())

  fun withMethod(method: String?): UrlPathContext = copy(method = method)

  fun withDeclarationFlag(isDeclaration: Boolean): UrlPathContext = copy(isDeclaration = isDeclaration)

  fun withContentTypes(contentTypes: Set<String>): UrlPathContext = copy(contentTypes = contentTypes)

  /** Applies [transform] when the context is resolved, after the transforms added before it. */
  fun applyOnResolve(transform: UrlPathContext.() -> UrlPathContext): UrlPathContext = copy(onResolve = onResolve + transform)

  /** A context whose paths are each of this one's paths followed by each of [paths]. */
  fun subContexts(paths: List<UrlPath>): UrlPathContext =
    copy(paths = if (paths.isEmpty()) this.paths else this.paths.flatMap { prefix -> paths.map { UrlPath(prefix.segments + it.segments) } })

  fun subContext(path: UrlPath): UrlPathContext = subContexts(listOf(path))

  companion object {
    /** The context of the root path for [schemes]. */
    @JvmStatic
    fun supportingSchemes(schemes: List<String>): UrlPathContext =
      UrlPathContext(schemes, emptySet(), null, false, emptySet(), listOf(UrlPath(emptyList())), emptyList())
  }
}
