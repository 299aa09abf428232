// Stand-in for the host's popup factory: chooser popups over lists, and balloons.
package com.intellij.ui.popup

import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Key
import com.intellij.ui.BalloonImpl
import javax.swing.JComponent
import javax.swing.JList

open class PopupFactoryImpl : JBPopupFactory() {
  override fun <T> createPopupChooserBuilder(list: JList<T>): IPopupChooserBuilder<T> = PopupChooserBuilder(list)

  override fun createBalloon(content: JComponent): Balloon = BalloonImpl(content)

  companion object {
    /** The position in an editor that a popup shown for it points to. */
    @JvmField
    val ANCHOR_POPUP_POSITION: Key<VisualPosition> = Key.create("popup.anchor.position")
  }
}
