// Stand-in for the host's microservices URL model: a URL path of exact, variable and composite segments, and whether two paths match.
package com.intellij.microservices.url

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    data class Exact(val value: String) : PathSegment()

    data class Variable(val variableName: String?) : PathSegment()

    data class Composite(val segments: List<PathSegment>) : PathSegment()

    object Undefined : PathSegment()
  }

  /** The text of each segment. */
  fun interface PathSegmentRenderer {
    fun patternMatch(segment: PathSegment): String
  }

  /** Whether a request for one of the two paths could reach the other: segment by segment, a variable fits any text. */
  fun isCompatibleWith(other: UrlPath): Boolean =
    segments.size == other.segments.size && segments.zip(other.segments).all { (a, b) -> regex(a).matches(text(b)) || regex(b).matches(text(a)) }

  private fun text(segment: PathSegment): String = FULL_PATH_VARIABLE_PRESENTATION.patternMatch(segment)

  private fun regex(segment: PathSegment): Regex = Regex(when (segment) {
    is PathSegment.Exact -> Regex.escape(segment.value)
    is PathSegment.Composite -> segment.segments.joinToString("") { regex(it).pattern }
    else -> ".*"
  })

  /** The path as "/" and its segments' texts joined by "/". */
  fun getPresentation(renderer: PathSegmentRenderer): String = segments.joinToString("/", prefix = "/") { renderer.patternMatch(it) }

  companion object {
    /** Exact text as it is, a variable as its name in braces. */
    val FULL_PATH_VARIABLE_PRESENTATION: PathSegmentRenderer = object : PathSegmentRenderer {
      override fun patternMatch(segment: PathSegment): String = when (segment) {
        is PathSegment.Exact -> segment.value
        is PathSegment.Variable -> "{${segment.variableName ?: ""}}"
        is PathSegment.Composite -> segment.segments.joinToString("") { patternMatch(it) }
        PathSegment.Undefined -> "{}"
      }
    }
  }
}
