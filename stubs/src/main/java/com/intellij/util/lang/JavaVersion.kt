// Stand-in for the host's Java version: the feature number of a version string ("11.0.2" and "1.8.0_292" give 11 and 8).
package com.intellij.util.lang

class JavaVersion private constructor(@JvmField val feature: Int) {
  companion object {
    private val VERSION = Regex("""(?:1\.)?(\d+).*""")

    /** The version, or null when [text] is no version. */
    @JvmStatic
    fun tryParse(text: String?): JavaVersion? = text?.trim()?.let { VERSION.matchEntire(it) }?.let { JavaVersion(it.groupValues[1].toInt()) }
  }
}
