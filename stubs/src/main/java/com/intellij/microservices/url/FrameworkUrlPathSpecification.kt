// Stand-in for the host's URL-framework model: how a framework writes URL paths, its URL contexts, schemes and authorities.
package com.intellij.microservices.url

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PartiallyKnownString

abstract class FrameworkUrlPathSpecification {
  abstract val parser: UrlPksParser

  /** The URLs that [declaration] serves or calls. */
  abstract fun getUrlPathContext(declaration: PsiElement): UrlPathContext

  /** The path written as [path] (an absent path is the empty one). */
  fun parsePath(path: String?): UrlPath = parser.parseUrlPath(PartiallyKnownString(path ?: ""))

  /** The hosts a module's server answers on; the host reads them from server settings, of which none are modelled here. */
  fun getAuthoritiesByModule(module: Module): List<Authority> = emptyList()
}

sealed class Authority {
  data class Exact(val text: String) : Authority()
}

object UrlConstants {
  @JvmField
  val HTTP_SCHEMES: List<String> = listOf("http", "https")
}

/** Tells the parser which split points of a text lie inside a part that must stay whole. */
fun interface SplitEscaper {
  fun isEscaped(index: Int): Boolean
}

object PlaceholderSplitEscaper {
  /** Escapes the split points of [input] that lie between [start] and [end] (placeholders such as {id: \d+/x}). */
  fun create(start: String, end: String, input: PartiallyKnownString, pattern: String): SplitEscaper {
    val text = input.valueIfKnown
    val inside = BooleanArray(text.length)
    var depth = 0
    var i = 0
    while (i < text.length) {
      when {
        text.startsWith(start, i) -> depth++
        text.startsWith(end, i) && depth > 0 -> depth--
        depth > 0 -> inside[i] = true
      }
      i++
    }
    return SplitEscaper { index -> index in inside.indices && inside[index] && text.startsWith(pattern, index) }
  }
}
