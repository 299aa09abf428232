// Stand-in for the host's new search everywhere: providers that list items for a typed pattern, and the items' presentations.
package com.intellij.platform.searchEverywhere

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.ui.colors.ColorId
import com.intellij.ide.ui.icons.IconId
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

interface SeItem {
  fun weight(): Int

  suspend fun presentation(): SeItemPresentation?
}

/** An item that wraps an element of a search-everywhere contributor. */
interface SeLegacyItem : SeItem {
  val contributor: SearchEverywhereContributor<*>
  val rawObject: Any
}

interface SeItemPresentation

data class SeTargetItemPresentation(
  val backgroundColorId: ColorId?,
  val iconId: IconId?,
  val presentableText: String,
  val presentableTextRanges: List<SerializableRange>?,
  val presentableTextFgColorId: ColorId?,
  val presentableTextErrorHighlight: Boolean,
  val containerText: String?,
  val containerTooltip: String?,
  val symbolText: String?,
  val symbolIconId: IconId?,
  val extendedDescription: String?,
) : SeItemPresentation {
  data class SerializableRange(val start: Int, val end: Int) {
    constructor(range: TextRange) : this(range.startOffset, range.endOffset)
  }
}

interface SeItemsProvider {
  val id: String

  /** Hands each item that matches [pattern] to [collector], until it answers false. */
  suspend fun collectItems(pattern: String, collector: suspend (SeItem) -> Boolean)
}

interface SeItemsProviderFactory {
  fun getItemsProvider(project: Project?, dataContext: DataContext): SeItemsProvider?

  companion object {
    val EP_NAME = ExtensionPointName<SeItemsProviderFactory>("com.intellij.searchEverywhere.itemsProviderFactory")
  }
}
