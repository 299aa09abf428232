package com.intellij.microservices.ui.gotourl

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.icons.AllIcons
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlPath.Companion.FULL_PATH_VARIABLE_PRESENTATION
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.MinusculeMatcher
import com.intellij.util.Processor
import com.intellij.util.TextWithIcon
import com.intellij.util.containers.FList
import javax.swing.Icon

/**
 * "Go to URL": lists the URL targets of the project whose path matches the typed URL path, segment by
 * segment from its start. A typed segment matches an exact segment when all its chars match, and any
 * segment that holds a variable.
 */
class UrlSearchEverywhereContributor(private val project: Project) : SearchEverywhereContributor<UrlSearchEverywhereContributor.UrlNavigationItem> {
  override fun getSearchProviderId(): String = "UrlSearchEverywhereContributor"

  override fun fetchElements(pattern: String, progressIndicator: ProgressIndicator, consumer: Processor<in UrlNavigationItem>) {
    // " /api//users/ " gives ["api", "users"]; a pattern with no segment lists nothing.
    val typed = pattern.trim().split('/').filter { it.isNotEmpty() }
    if (typed.isEmpty()) return
    for (target in UrlResolverManager.getInstance(project).getVariants()) {
      progressIndicator.checkCanceled()
      val ranges = matchingRanges(target.path, typed) ?: continue
      // A false from the consumer stops the whole search.
      if (!consumer.process(UrlNavigationItem(project, target, ranges))) return
    }
  }

  /** The ranges of the path's presentation that the typed segments match, or null when one does not match. */
  private fun matchingRanges(path: UrlPath, typed: List<String>): List<TextRange>? {
    // More typed segments than the path has never match; fewer match as a prefix.
    if (typed.size > path.segments.size) return null
    val ranges = ArrayList<TextRange>()
    // Starts past the leading separator; each segment then adds its presented length plus one for
    // the next '/': in "/api/users", "users" starts at 1 + 3 + 1 = 5.
    var offset = 1
    for ((index, part) in typed.withIndex()) {
      val segment = path.segments[index]
      // A plain segment is wrapped as a one-part composite, so one matcher handles both.
      val match = CompositeSegmentPatternMatcher(segment as? PathSegment.Composite ?: PathSegment.Composite(listOf(segment))).tryMatch(part)
      // An exact segment needs all typed chars matched; a segment with a variable takes any text,
      // even with no match.
      if (!hasVariable(segment) && match?.second != part.length) return null
      // Match ranges are relative to the segment; shifted, they index the whole presentation.
      match?.let { ranges += it.first.shiftRight(offset) }
      // Uses the same presentation as name, so the ranges line up with the displayed text.
      offset += FULL_PATH_VARIABLE_PRESENTATION.patternMatch(segment).length + 1
    }
    return ranges
  }

  private fun hasVariable(segment: PathSegment): Boolean = when (segment) {
    is PathSegment.Exact -> false
    is PathSegment.Composite -> segment.segments.any { hasVariable(it) }
    // Undefined counts as a variable: it accepts any typed text.
    PathSegment.Undefined, is PathSegment.Variable -> true
  }

  /** A URL target found for a typed path, with the ranges of its presentation that the path matched. */
  class UrlNavigationItem(val project: Project, val urlTargetInfo: UrlTargetInfo, private val matchedRanges: List<TextRange>) {
    val name: String? = urlTargetInfo.path.getPresentation(FULL_PATH_VARIABLE_PRESENTATION)

    val containingFile: PsiFile?
      get() = urlTargetInfo.resolveToPsiElement()?.containingFile

    val presentation: ItemPresentation? = object : ItemPresentation {
      override fun getPresentableText(): String? = name

      override fun getLocationString(): String = urlTargetInfo.source

      override fun getIcon(unused: Boolean): Icon = urlTargetInfo.icon
    }

    val moduleTextAndIcon: TextWithIcon?
      get() = urlTargetInfo.module?.let { TextWithIcon(it.name, AllIcons.Nodes.Module) }

    fun getPresentationMatcher(): MinusculeMatcher =
      MyConstantRangesMinusculeMatcher(matchedRanges.foldRight(FList.emptyList()) { range, list -> list.prepend(range) }, name ?: "")
  }

  class Factory : SearchEverywhereContributorFactory<UrlNavigationItem> {
    override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<UrlNavigationItem> =
      UrlSearchEverywhereContributor(initEvent.dataContext.getData("project") as Project)
  }
}
