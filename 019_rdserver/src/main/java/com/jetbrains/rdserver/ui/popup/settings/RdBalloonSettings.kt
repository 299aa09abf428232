/*
 * A balloon's backend settings; toBeModel sends only the title, the click-outside hiding and the
 * fadeout time, without the content.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rd.ide.model.BeBalloonSettings
import javax.swing.JComponent

/** A balloon's content and how the client shows it. */
class RdBalloonSettings(val content: JComponent, private var title: String? = null, private val hideOnClickOutside: Boolean = true, private val fadeoutTime: Long = 0) {
  fun setTitle(title: String?) {
    this.title = title
  }

  fun toBeModel(): BeBalloonSettings = BeBalloonSettings(title, hideOnClickOutside, fadeoutTime)
}
