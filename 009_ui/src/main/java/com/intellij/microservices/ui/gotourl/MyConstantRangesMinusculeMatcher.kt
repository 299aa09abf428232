/*
 * Returns the same fixed highlight ranges for any name that starts with the stored URL path, and
 * no ranges otherwise; its pattern is empty.
 */
package com.intellij.microservices.ui.gotourl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.codeStyle.MinusculeMatcher
import com.intellij.util.containers.FList

internal class MyConstantRangesMinusculeMatcher(private val textRanges: FList<TextRange>, private val myUrlPath: String) : MinusculeMatcher() {
  override fun getPattern(): String = ""

  override fun matchingFragments(name: String): FList<TextRange> {
    return if (name.startsWith(myUrlPath)) textRanges else FList.emptyList()
  }
}
