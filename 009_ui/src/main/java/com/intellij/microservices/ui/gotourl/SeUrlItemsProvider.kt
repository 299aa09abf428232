package com.intellij.microservices.ui.gotourl

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.searchEverywhere.SeItem
import com.intellij.platform.searchEverywhere.SeItemsProvider
import com.intellij.platform.searchEverywhere.SeItemsProviderFactory

/**
 * The "Go to URL" rows of the new search everywhere: each item of the contributor as a [SeUrlItem],
 * weighed by the number of chars it matched, with its HTTP methods as the extended description.
 */
class SeUrlItemsProvider(private val contributor: UrlSearchEverywhereContributor) : SeItemsProvider {
  override val id: String
    get() = contributor.searchProviderId

  override suspend fun collectItems(pattern: String, collector: suspend (SeItem) -> Boolean) {
    val items = ArrayList<UrlSearchEverywhereContributor.UrlNavigationItem>()
    // The collector suspends, so it cannot run inside the contributor's callback; all items are
    // gathered first, then handed on.
    contributor.fetchElements(pattern, EmptyProgressIndicator()) { items.add(it) }
    for (item in items) {
      // The summed length of the matched fragments: fragments of 3 and 2 chars weigh 5; no name or
      // no match weighs 0.
      val weight = item.getPresentationMatcher().matchingFragments(item.name ?: "")?.sumOf { it.length } ?: 0
      // null when the target has no methods; ["GET", "POST"] gives "GET, POST".
      val methods = item.urlTargetInfo.methods.takeIf { it.isNotEmpty() }?.joinToString(", ")
      // A false from the collector stops the search.
      if (!collector(SeUrlItem(item, weight, methods, contributor))) return
    }
  }

  class Factory : SeItemsProviderFactory {
    override fun getItemsProvider(project: Project?, dataContext: DataContext): SeItemsProvider? =
      project?.let { SeUrlItemsProvider(UrlSearchEverywhereContributor(it)) }
  }
}
