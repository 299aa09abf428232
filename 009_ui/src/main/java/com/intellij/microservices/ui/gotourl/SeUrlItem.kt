/*
 * Wraps a URL navigation item as a Search Everywhere legacy item, passing through its weight,
 * contributor and raw object. The presentation is built on demand from the item. Highlighted
 * ranges come from the item's own presentation matcher. Background colour, text colour and the
 * error wave come from the containing virtual file, and stay unset or false when there is no file.
 * The module text and icon fill the symbol fields.
 */
package com.intellij.microservices.ui.gotourl

import com.intellij.codeInsight.navigation.fileStatusAttributes
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.ui.colors.rpcId
import com.intellij.ide.ui.icons.rpcId
import com.intellij.openapi.vcs.FileStatusManager
import com.intellij.openapi.vfs.newvfs.VfsPresentationUtil
import com.intellij.platform.searchEverywhere.SeItemPresentation
import com.intellij.platform.searchEverywhere.SeLegacyItem
import com.intellij.platform.searchEverywhere.SeTargetItemPresentation
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleTextAttributes

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class SeUrlItem(
  val item: UrlSearchEverywhereContributor.UrlNavigationItem,
  private val weight: Int,
  private val extendedDescription: String?,
  override val contributor: SearchEverywhereContributor<*>
) : SeLegacyItem {

  override val rawObject: Any get() = item

  override fun weight(): Int = weight

  override suspend fun presentation(): SeItemPresentation? {
    // A missing name is shown as empty text and matched as such.
    val presentableText = item.name ?: ""
    val project = item.project
    val virtualFile = item.containingFile?.virtualFile
    val presentation: SeItemPresentation = SeTargetItemPresentation(
      backgroundColorId = virtualFile?.let { file ->
        VfsPresentationUtil.getFileBackgroundColor(project, file)?.rpcId()
      },
      iconId = item.urlTargetInfo.icon.rpcId(),
      presentableText = presentableText,
      presentableTextRanges = item.getPresentationMatcher().matchingFragments(presentableText)?.map { textRange ->
        SeTargetItemPresentation.SerializableRange(textRange)
      },
      presentableTextFgColorId = virtualFile?.let {
        // The text colour follows the file's version-control status, and a status without a colour
        // leaves it unset.
        FileStatusManager.getInstance(project).getStatus(it).color?.rpcId()
      },
      presentableTextErrorHighlight = virtualFile?.let { file ->
        fileStatusAttributes(project, file)?.let {
          with(SimpleTextAttributes.fromTextAttributes(it)) {
            // The error highlight is set only when the file status attributes use a waved effect
            // coloured red.
            isWaved && it.effectColor == JBColor.RED
          }
        }
      } ?: false,
      containerText = item.presentation?.locationString?.let { "($it)" },
      containerTooltip = null,
      symbolText = item.moduleTextAndIcon?.text,
      symbolIconId = item.moduleTextAndIcon?.icon?.rpcId(),
      extendedDescription = extendedDescription,
    )
    return presentation
  }
}
