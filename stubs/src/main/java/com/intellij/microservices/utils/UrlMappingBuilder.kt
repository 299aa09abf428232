// Stand-in for the host's builder of a URL mapping from segments joined by single slashes.
package com.intellij.microservices.utils

class UrlMappingBuilder() {
  private val segments = mutableListOf<String>()

  constructor(start: String?) : this() {
    appendSegment(start)
  }

  /** Adds [segment] after one slash; an absent or empty segment adds nothing. */
  fun appendSegment(segment: String?): UrlMappingBuilder = apply {
    val text = if (segments.isEmpty()) segment?.trimEnd('/') else segment?.trim('/')
    if (!text.isNullOrEmpty()) segments += text
  }

  fun build(): String = segments.joinToString("/")

  /** The mapping, or null when no segment was added. */
  fun buildOrNull(): String? = if (segments.isEmpty()) null else build()
}
