/*
 * Cleans up persistence unit property text. substituteDefaultUrlValues unquotes a value and, only
 * when a module is given, scans it with one regex. Each placeholder that has a default is replaced
 * by that default, and the search start moves past the inserted text. The to*Notation helpers map
 * a property key between JPA and vendor forms through FrameworkSpecificUnitOptions, and return the
 * key unchanged when no entry applies.
 */
@file:JvmName("UnitPropertiesUtilsKt")

package com.intellij.jpa.model.implicit

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.text.StringUtilRt
import java.util.regex.Matcher
import java.util.regex.Pattern

fun String.substituteDefaultUrlValues(module: Module? = null): String {
  val unquotedString = StringUtilRt.unquoteString(this)
  return trySubstituteVariables(module, unquotedString)
}

/**
 * Group 1 is the name and group 3 is the text after the colon; group 3 is null when there is no
 * colon and empty for "${x:}".
 */
private val parameterWithVariablePattern = Pattern.compile("\\$\\{(.*?)(:(.*?))?}")

private const val defaultValueGroupIndex = 3

/**
 * Takes the value of the first entry, in the set's iteration order, whose key matches this string.
 */
fun String.toJpaNotation() = FrameworkSpecificUnitOptions.allKeyValuesRegexSet.entries.firstOrNull { it.key.matches(this) }?.value ?: this
fun String.toHibernateNotation() = FrameworkSpecificUnitOptions.jpaToHibernate[this] ?: this
fun String.toOpenJpaNotation() = FrameworkSpecificUnitOptions.jpaToOpenJpa[this] ?: this
fun String.toToplinkNotation() = FrameworkSpecificUnitOptions.jpaToToplink[this] ?: this
fun String.toEclipseLinkNotation() = FrameworkSpecificUnitOptions.jpaToEclipseLink[this] ?: this

private fun getDefaultVariableValueOrNull(matcher: Matcher): String? {
  return if (matcher.groupCount() >= defaultValueGroupIndex) {
    matcher.group(defaultValueGroupIndex)
  } else null
}

/**
 * Example: in "jdbc:${host:localhost}/db" the 17-char match ends at 22 and becomes the 9-char
 * "localhost", so delta is 8 and the next search starts at 14, right after the inserted text.
 * Without a default, the search resumes at the placeholder's end.
 */
private fun calculateNextSearchStartIndexInUpdatedString(matcher: Matcher, substitutionString: String?): Int {
  if (substitutionString != null && matcher.groupCount() >= 1) {
    val delta = matcher.group().length - substitutionString.length
    return matcher.end() - delta
  }
  return matcher.end()
}

// Replaces `${name:default}` placeholders with their default values; placeholders without a default are kept as they are
private fun trySubstituteVariables(module: Module?, initialString: String, startIndex: Int = 0): String {
  var current = initialString
  var start = startIndex
  // A null module skips the loop, so the value is only unquoted.
  while (module != null) {
    val matcher = parameterWithVariablePattern.matcher(current)
    if (matcher.find(start)) {
      val defaultValue = getDefaultVariableValueOrNull(matcher)
      val substitutedString = defaultValue?.let { current.replaceRange(matcher.start(), matcher.end(), defaultValue).toString() } ?: current
      start = calculateNextSearchStartIndexInUpdatedString(matcher, defaultValue)
      current = substitutedString
    } else return current
  }
  return current
}
