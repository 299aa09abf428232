// Stand-in for the host's documentation API: targets, their results (at once or computed later) and resolved links.
package com.intellij.platform.backend.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation

interface DocumentationTarget {
  fun createPointer(): Pointer<DocumentationTarget>

  fun computePresentation(): TargetPresentation

  fun computeDocumentation(): DocumentationResult? = null
}

sealed interface DocumentationResult {
  /**
   * Unlike the platform's, this Documentation holds only HTML, with no anchor, external URL or
   * images.
   */
  class Documentation internal constructor(val html: String) : DocumentationResult

  class AsyncDocumentation internal constructor(val supplier: suspend () -> DocumentationResult?) : DocumentationResult

  companion object {
    @JvmStatic
    fun documentation(html: String): Documentation = Documentation(html)

    @JvmStatic
    fun asyncDocumentation(supplier: suspend () -> Documentation?): DocumentationResult = AsyncDocumentation(supplier)
  }
}

class LinkResolveResult private constructor(val target: DocumentationTarget) {
  companion object {
    @JvmStatic
    fun resolvedTarget(target: DocumentationTarget): LinkResolveResult = LinkResolveResult(target)
  }
}
