/*
 * Collects a gutter mark's icon, tooltip and targets through chained setters, then turns them into
 * a LineMarkerInfo on a given element.
 */
package com.intellij.spring.gutter.groups

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.psi.PsiElement
import javax.swing.Icon

/** Builds a Spring gutter mark: its icon, tooltip and the elements it leads to. */
class SpringGutterIconBuilder private constructor(private val icon: Icon) {
  private var tooltipText: String? = null
  /**
   * Until setTargets is called, the mark leads nowhere.
   */
  private var targets: Collection<PsiElement> = emptyList()

  /**
   * Each setter returns this builder so calls can chain; createSpringGroupLineMarkerInfo may run
   * several times, each time using the current values.
   */
  fun setTooltipText(tooltipText: String): SpringGutterIconBuilder = apply { this.tooltipText = tooltipText }

  fun setTargets(targets: Collection<PsiElement>): SpringGutterIconBuilder = apply { this.targets = targets }

  fun createSpringGroupLineMarkerInfo(element: PsiElement): LineMarkerInfo<PsiElement> = LineMarkerInfo(element, icon, tooltipText, targets)

  companion object {
    @JvmStatic
    fun createBuilder(icon: Icon): SpringGutterIconBuilder = SpringGutterIconBuilder(icon)
  }
}
