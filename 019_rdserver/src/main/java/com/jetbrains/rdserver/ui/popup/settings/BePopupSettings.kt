/*
 * Mutable popup settings filled in by a builder. toModel copies the part the client uses into a
 * BePopupSettingsModel, and the other fields stay on the backend.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import com.jetbrains.rd.ide.model.BePopupSettingsModel
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

/** How a popup shown on the client of [session] looks and behaves, as its builder sets it. */
class BePopupSettings(val session: ClientAppSession) {
  var title: String? = null
  var adText: String? = null
  var footer: JComponent? = null
  var leftToolbarComponent: Component? = null
  var rightToolbarComponent: ActiveComponent? = null
  var pinCallback: Processor<in JBPopup>? = null
  var requestFocus: Boolean = false
  var resizable: Boolean = false
  var movable: Boolean = false
  var modal: Boolean = false
  var dimensionServiceKey: String? = null
  var useKeyForXYLocation: Boolean = false
  var minimumSize: Dimension? = null
  var cancelKeyEnabled: Boolean = true
  /**
   * Asked on cancel: returning false keeps the popup open.
   */
  var cancelCallback: Computable<Boolean>? = null
  var cancelOnClickOutside: Boolean = true
  var cancelOnWindowDeactivation: Boolean = true
  var cancelOnOtherWindowOpen: Boolean = false
  /**
   * Keeps listeners in the order added and ignores a listener added twice; null entries are
   * allowed, and the popup skips them.
   */
  val popupListeners: MutableSet<JBPopupListener?> = LinkedHashSet()

  /**
   * Only whether a pin callback exists is sent, not the callback. minimumSize goes as a
   * width-height pair, so 300×200 becomes (300, 200), or null when unset.
   */
  fun toModel(timestampKey: String?): BePopupSettingsModel = BePopupSettingsModel(
    title, adText, requestFocus, resizable, movable, modal, cancelKeyEnabled, cancelOnClickOutside,
    minimumSize?.let { it.width to it.height }, pinCallback != null, timestampKey,
  )
}
