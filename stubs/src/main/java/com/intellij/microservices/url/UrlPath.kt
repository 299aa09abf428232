// Stand-in for the host's microservices URL model: a URL path of exact, variable and composite segments.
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
