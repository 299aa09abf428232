package com.intellij.ktor.utils

/** A Ktor version: its numbers ("3.1.2") and its suffix ("eap-1234", "beta-2", "rc-1" or none for a release). */
data class KtorVersionModel(val baseVersion: String, val suffix: KtorVersionSuffix) : Comparable<KtorVersionModel> {
  private val numbers get() = baseVersion.split('.').map { it.toInt() }

  override fun compareTo(other: KtorVersionModel): Int {
    // Parts are compared in order. If one list runs out first, the longer version is newer ("3.1"
    // < "3.1.0"). After that the suffix kind decides, EAP < Beta < RC < Release, and the text
    // after the kind is not compared.
    for ((a, b) in numbers.zip(other.numbers)) if (a != b) return a.compareTo(b)
    return compareValuesBy(this, other, { it.numbers.size }, { it.suffix.kind })
  }

  override fun toString(): String = if (suffix.text.isEmpty()) baseVersion else "$baseVersion-${suffix.text}"

  companion object {
    private val VERSION = Regex("""(\d+(?:\.\d+)*)(?:-(.+))?""")

    fun parseVersion(version: String): KtorVersionModel? {
      val match = VERSION.matchEntire(version.trim()) ?: return null
      val suffix = match.groupValues[2]
      // The suffix must start with a kind's name, in any case, so "rc1" is RC. A suffix such as
      // "SNAPSHOT" gives null, and so does "release-1", since Release is skipped here.
      val kind = KtorVersionSuffix.Kind.entries.firstOrNull { it != KtorVersionSuffix.Kind.Release && suffix.startsWith(it.name, ignoreCase = true) }
                 ?: if (suffix.isEmpty()) KtorVersionSuffix.Kind.Release else return null
      return KtorVersionModel(match.groupValues[1], KtorVersionSuffix(kind, suffix))
    }
  }
}

/** The pre-release part of a version; kinds are in release order. */
data class KtorVersionSuffix(val kind: Kind, val text: String) {
  enum class Kind { EAP, Beta, RC, Release }
}
