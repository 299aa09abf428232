// Stand-in for the host's popup window: its content shown in a window at a point (nothing is shown without a
// display), closed by cancel unless the cancel callback refuses.
package com.intellij.ui.popup

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.awt.RelativePoint
import java.awt.Component
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JWindow

class AbstractPopup(private val content: JComponent, private val title: String?, private val cancelCallback: Computable<Boolean>?) : JBPopup {
  private val listeners = mutableListOf<JBPopupListener>()
  private var window: JWindow? = null
  private var visible = false
  private var disposed = false

  override fun show(point: RelativePoint) {
    if (visible || disposed) return
    listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
    visible = true
    if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
      window = JWindow().apply {
        contentPane.add(content)
        pack()
        location = point.screenPoint
        isVisible = true
      }
    }
  }

  override fun showInCenterOf(component: Component) = show(RelativePoint(component, Point(component.width / 2, component.height / 2)))

  override fun showUnderneathOf(component: Component) = show(RelativePoint(component, Point(0, component.height)))

  override fun cancel() {
    if (cancelCallback?.compute() == false) return
    close(false)
  }

  private fun close(ok: Boolean) {
    if (!visible) return
    visible = false
    window?.dispose()
    window = null
    listeners.forEach { it.onClosed(LightweightWindowEvent(this, ok)) }
  }

  override fun isVisible(): Boolean = visible

  override fun isDisposed(): Boolean = disposed

  override fun getContent(): JComponent = content

  override fun addListener(listener: JBPopupListener) {
    listeners += listener
  }

  override fun dispose() {
    close(false)
    disposed = true
  }

  override fun toString(): String = "Popup(${title ?: ""})"
}
