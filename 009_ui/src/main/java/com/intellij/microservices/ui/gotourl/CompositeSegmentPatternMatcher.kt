package com.intellij.microservices.ui.gotourl

import com.intellij.microservices.url.UrlPath.Companion.FULL_PATH_VARIABLE_PRESENTATION
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.openapi.util.TextRange

/**
 * Matches a single segment of URL (part of URL path between '/' inclusive) pattern against URL (part of URL path) entered by user.
 *
 * For example:
 * * 'api' -> 'api' gives 3 matches: 'a', 'p', 'i'
 */
internal class CompositeSegmentPatternMatcher(private val compositeSegment: PathSegment.Composite) {
  /**
   * Nested composites are expanded depth-first, so the list holds only Exact, Undefined and
   * Variable segments in their original order.
   */
  private val patternSegments = ArrayList<PathSegment>().also { flatten(compositeSegment, it) }

  /** Used to calculate final [TextRange] for presentation. */
  private val lengthOfPresentationBefore = mutableListOf(0).apply {
    // Prefix sums: element i is the presentation length of segments 0 until i. With presentation
    // lengths 3 and 4 for the first two segments, the list starts [0, 3, 7].
    for (i in 1..patternSegments.lastIndex) add(
      this[i - 1] + FULL_PATH_VARIABLE_PRESENTATION.patternMatch(patternSegments[i - 1]).length)
  }

  private inner class SegmentCharCursor(
    private var segment: Int,
    private var charIndex: Int,
  ) {
    private val beginSegment = segment
    private val beginCharIndex = charIndex

    var exactMatchCount = 0
      private set

    /**
     * Returns false once the pattern is exhausted or an Exact char differs. A variable accepts any
     * char, so charIndex > 0 means it has consumed something.
     */
    fun accept(c: Char): Boolean {
      if (segment > patternSegments.lastIndex) {
        return false
      }
      when (val currentSegment = patternSegments[segment]) {
        is PathSegment.Exact -> {
          if (currentSegment.value[charIndex] != c) {
            return false
          }
          exactMatchCount++
          if (currentSegment.value.lastIndex > charIndex) charIndex++
          else {
            segment++
            charIndex = 0
          }
          return true
        }

        is PathSegment.Composite -> {
          error("'patternSegments' List should be flattened")
        }

        is PathSegment.Undefined, is PathSegment.Variable -> {
          /* Meet Variable, will try to find Exact segment ahead and match following char to it.
           * If there is no such Exact segment/char, this VR matches any next char. */
          when (val nextSegment = patternSegments.getOrNull(segment + 1)) {
            is PathSegment.Exact -> {
              // If the char already matches the next Exact segment, the variable ends here. When
              // that segment has a single char, the cursor skips both segments.
              if (nextSegment.value.firstOrNull() == c) {
                exactMatchCount++
                if (nextSegment.value.length > 1) {
                  segment++
                  charIndex = 1
                  return true
                } else {
                  segment += 2
                  charIndex = 0
                  return true
                }
              }
            }

            else -> Unit
          }
          charIndex++
          return true
        }
      }
    }

    fun toPresentationTextRange(): TextRange? {
      // Cursors that matched only variables give no range, so a variable alone is never
      // highlighted.
      if (exactMatchCount == 0) {
        return null
      }

      if (segment > patternSegments.lastIndex) {
        // the cursor has passed the last segment, so the range ends with the whole presentation
        val fullLength = lengthOfPresentationBefore.last() +
                         FULL_PATH_VARIABLE_PRESENTATION.patternMatch(patternSegments.last()).length
        return TextRange(lengthOfPresentationBefore[beginSegment] + beginCharIndex, fullLength)
      }

      val lastIndex: Int = when (patternSegments[segment]) {
        is PathSegment.Exact -> lengthOfPresentationBefore[segment] + charIndex
        else -> {
          // A variable is included in the range only if it consumed at least one char.
          val variableFullPatternLength =
            if (charIndex == 0) 0
            else FULL_PATH_VARIABLE_PRESENTATION.patternMatch(patternSegments[segment]).length
          lengthOfPresentationBefore[segment] + variableFullPatternLength
        }
      }
      return TextRange(lengthOfPresentationBefore[beginSegment] + beginCharIndex, lastIndex)
    }
  }

  /**
   * The cursor keeps its progress up to the first rejected char, so a partial match still counts.
   */
  private fun matchFrom(fromSegment: Int, fromCharIndex: Int, segmentPart: String): SegmentCharCursor {
    val cursor = SegmentCharCursor(fromSegment, fromCharIndex)
    for (i in 0 until segmentPart.length) {
      if (!cursor.accept(segmentPart[i])) {
        // Stop, if one of the char do not match
        break
      }
    }
    return cursor
  }

  fun tryMatch(segmentPart: String): Pair<TextRange, Int>? {
    // Every char of every Exact segment and the start of every variable is tried as a starting
    // point. For an empty pattern this yields nothing, and the result is null.
    val cursor = (0..patternSegments.lastIndex).asSequence().flatMap { segmentIndex ->
      when (val currentSegment = patternSegments[segmentIndex]) {
        is PathSegment.Exact -> (0..currentSegment.value.lastIndex).asSequence()
          .map { charIndex -> matchFrom(segmentIndex, charIndex, segmentPart) }

        // will consider that Variable matches any line
        PathSegment.Undefined, is PathSegment.Variable -> {
          sequenceOf(matchFrom(segmentIndex, 0, segmentPart))
        }
        is PathSegment.Composite -> {
          error("'patternSegments' List should be flattened")
        }
      }
    }.maxByOrNull {
      // Ties keep the earliest starting point.
      it.exactMatchCount
    }
    return cursor?.toPresentationTextRange()?.let {
      it to cursor.exactMatchCount
    }
  }

  private companion object {
    fun flatten(segment: PathSegment, collector: MutableList<PathSegment>) {
      when (segment) {
        is PathSegment.Composite -> segment.segments.forEach {
          flatten(it, collector)
        }

        is PathSegment.Exact, PathSegment.Undefined, is PathSegment.Variable -> collector += segment
      }
    }
  }
}
