// Stand-in for the host's URL parser: scheme, authority and the path's exact and {placeholder} segments.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.SplitEscaper
import com.intellij.microservices.url.UrlPath
import com.intellij.psi.util.PartiallyKnownString

class UrlPksParser(private val splitEscaper: (PartiallyKnownString, String) -> SplitEscaper,
                   private val parseQueryParameters: Boolean = true) {
  class ParsedPksUrl(val scheme: PartiallyKnownString?, val authority: PartiallyKnownString?, val urlPath: UrlPath)

  /** [url] with its scheme and authority when it has "://", else as a path alone. */
  fun parseFullUrl(url: PartiallyKnownString): ParsedPksUrl {
    val text = url.valueIfKnown
    val schemeEnd = text.indexOf("://")
    if (schemeEnd < 0) return ParsedPksUrl(null, null, parseUrlPath(url))
    val rest = text.substring(schemeEnd + 3)
    val pathStart = rest.indexOf('/').let { if (it < 0) rest.length else it }
    return ParsedPksUrl(PartiallyKnownString(text.substring(0, schemeEnd)), PartiallyKnownString(rest.substring(0, pathStart)),
                        parseUrlPath(PartiallyKnownString(rest.substring(pathStart))))
  }

  /** The path's segments between unescaped slashes; empty segments are dropped, and the query when the parser reads one. */
  fun parseUrlPath(path: PartiallyKnownString): UrlPath {
    var text = path.valueIfKnown
    val escaper = splitEscaper(PartiallyKnownString(text), "/")
    if (parseQueryParameters) text = text.substringBefore('?')
    val segments = mutableListOf<String>()
    var start = 0
    for (i in text.indices) {
      if (text[i] == '/' && !escaper.isEscaped(i)) {
        segments += text.substring(start, i)
        start = i + 1
      }
    }
    segments += text.substring(start)
    return UrlPath(segments.filter { it.isNotEmpty() }.map(::segment))
  }

  private fun segment(text: String): UrlPath.PathSegment {
    val parts = mutableListOf<UrlPath.PathSegment>()
    var i = 0
    while (i < text.length) {
      val open = text.indexOf('{', i)
      if (open < 0) {
        parts += UrlPath.PathSegment.Exact(text.substring(i))
        break
      }
      if (open > i) parts += UrlPath.PathSegment.Exact(text.substring(i, open))
      var depth = 0
      var close = open
      while (close < text.length) {
        if (text[close] == '{') depth++
        if (text[close] == '}' && --depth == 0) break
        close++
      }
      parts += UrlPath.PathSegment.Variable(text.substring(open + 1, close.coerceAtMost(text.length)).substringBefore(':').trim())
      i = close + 1
    }
    return parts.singleOrNull() ?: UrlPath.PathSegment.Composite(parts)
  }
}
