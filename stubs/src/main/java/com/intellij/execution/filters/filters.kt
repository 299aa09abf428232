// Stand-in for the host's console filters: each finds highlighted ranges and hyperlinks in a line of console text.
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.util.function.Consumer

interface HyperlinkInfo {
  fun navigate(project: Project)
  fun includeInOccurenceNavigation(): Boolean = true
}

interface Filter {
  class ResultItem(
    val highlightStartOffset: Int,
    val highlightEndOffset: Int,
    val hyperlinkInfo: HyperlinkInfo?,
    val highlightAttributes: TextAttributes? = null,
    val followedHyperlinkAttributes: TextAttributes? = null,
  )

  class Result(val resultItems: List<ResultItem>)

  /** The items of [line], which ends at [entireLength] in the whole text; none when nothing matches. */
  fun applyFilter(line: String, entireLength: Int): Result?

  fun shouldRunHeavy(): Boolean = false

  fun applyHeavyFilter(document: Document, startOffset: Int, startLineNumber: Int, consumer: Consumer<Result>) {}
}

/** All [filters] over each line, their items together. */
class CompositeFilter(private val project: Project, private val filters: List<Filter>) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? =
    filters.mapNotNull { it.applyFilter(line, entireLength) }.flatMap { it.resultItems }.takeIf { it.isNotEmpty() }?.let(Filter::Result)

  override fun shouldRunHeavy(): Boolean = filters.any { it.shouldRunHeavy() }

  override fun applyHeavyFilter(document: Document, startOffset: Int, startLineNumber: Int, consumer: Consumer<Filter.Result>) {
    filters.filter { it.shouldRunHeavy() }.forEach { it.applyHeavyFilter(document, startOffset, startLineNumber, consumer) }
  }
}

interface ConsoleFilterProvider {
  fun getDefaultFilters(project: Project): Array<Filter>

  companion object {
    @JvmField
    val FILTER_PROVIDERS: ExtensionPointName<ConsoleFilterProvider> = ExtensionPointName("com.intellij.consoleFilterProvider")
  }
}
