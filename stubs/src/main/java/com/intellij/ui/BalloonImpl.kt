// Stand-in for the host's balloon: its content in a window at the target point (nothing is shown without a
// display), told to the listeners when shown and hidden.
package com.intellij.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.PositionTracker
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import javax.swing.JComponent
import javax.swing.JLayeredPane
import javax.swing.JWindow

class BalloonImpl(private val content: JComponent) : Balloon {
  private val listeners = mutableListOf<JBPopupListener>()
  private var window: JWindow? = null
  private var shown = false
  private var hidden = false

  override fun show(target: RelativePoint, preferredPosition: Balloon.Position) {
    if (shown) return
    listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
    shown = true
    if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
      window = JWindow().apply {
        contentPane.add(content)
        pack()
        // The preferred position is ignored here and the window's corner goes at the target point,
        // while the IntelliJ Platform places the balloon on that side of the target with a pointer
        // to it.
        location = target.screenPoint
        isVisible = true
      }
    }
  }

  override fun show(tracker: PositionTracker<Balloon>, preferredPosition: Balloon.Position) = show(tracker.recalculateLocation(this), preferredPosition)

  override fun show(pane: JLayeredPane) = show(RelativePoint(pane, Point(0, 0)), Balloon.Position.above)

  override fun showInCenterOf(component: JComponent) = show(RelativePoint(component, Point(component.width / 2, component.height / 2)), Balloon.Position.above)

  override fun getPreferredSize(): Dimension = content.preferredSize

  override fun setBounds(bounds: Rectangle) {
    window?.bounds = bounds
  }

  override fun addListener(listener: JBPopupListener) {
    listeners += listener
  }

  override fun hide() = hide(false)

  override fun hide(ok: Boolean) {
    if (!shown || hidden) return
    hidden = true
    window?.dispose()
    listeners.forEach { it.onClosed(LightweightWindowEvent(this, ok)) }
  }

  override fun setAnimationEnabled(enabled: Boolean) {}

  override fun wasFadedIn(): Boolean = shown

  override fun wasFadedOut(): Boolean = hidden

  override fun isDisposed(): Boolean = hidden

  /**
   * The title is dropped in this stub, while the IntelliJ Platform's balloon shows it.
   */
  override fun setTitle(title: String?) {}

  override fun revalidate() {
    window?.pack()
  }

  override fun revalidate(tracker: PositionTracker<Balloon>) {
    window?.location = tracker.recalculateLocation(this).screenPoint
  }

  override fun dispose() = hide(false)
}
