// Stand-in for the microservices plugin's version of a framework or library: its numbers, then its qualifier
// (milestones, release candidates, snapshots, the release last).
package com.intellij.microservices.jvm.dependencies

class Version private constructor(private val text: String, private val numbers: List<Int>, private val qualifier: String?) : Comparable<Version> {
  fun displayText(): String = text

  override fun compareTo(other: Version): Int {
    for (i in 0 until maxOf(numbers.size, other.numbers.size)) {
      val compared = numbers.getOrElse(i) { 0 }.compareTo(other.numbers.getOrElse(i) { 0 })
      if (compared != 0) return compared
    }
    return compareValuesBy(this, other, { rank(it.qualifier) }, { it.qualifier.orEmpty() })
  }

  class InvalidVersionException(text: String) : IllegalArgumentException("Invalid version: $text")

  companion object {
    private val PATTERN = Regex("""(\d+(?:\.\d+)*)(?:[.-]([A-Za-z][\w.-]*))?""")

    @JvmStatic
    fun parse(text: String): Version {
      val match = PATTERN.matchEntire(text.trim()) ?: throw InvalidVersionException(text)
      val qualifier = match.groups[2]?.value?.uppercase()?.takeUnless { it == "RELEASE" || it == "FINAL" }
      return Version(text.trim(), match.groupValues[1].split('.').map { it.toInt() }, qualifier)
    }

    private fun rank(qualifier: String?): Int = when {
      qualifier == null -> 3
      qualifier.startsWith("M") -> 0
      qualifier.startsWith("RC") -> 1
      else -> 2
    }
  }
}

/** The versions from [low] to [high], each bound included or not; a missing bound does not limit. */
class VersionRange(private val low: Version?, private val lowInclusive: Boolean, private val high: Version?, private val highInclusive: Boolean) {
  fun match(version: Version): Boolean {
    val aboveLow = low == null || if (lowInclusive) version >= low else version > low
    return aboveLow && (high == null || if (highInclusive) version <= high else version < high)
  }
}
