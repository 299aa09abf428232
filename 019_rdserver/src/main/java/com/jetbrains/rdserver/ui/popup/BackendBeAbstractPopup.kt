/*
 * A JBPopup whose show puts a BePopup model into the per-client host's popup map, under an id that
 * is unique in the process. The model is built from the content provider's control and the
 * settings. A close from the client, cancel and dispose all lead to close, which removes the
 * entry, terminates the popup's lifetime, notifies the listeners and disposes. That lifetime is
 * the one flag for shown, visible and disposed, so a popup shows at most once and never again
 * after close.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rd.ide.model.BePopup
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Point
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JPanel

/** A popup that a client shows: its content comes from the provider, its look from the settings. */
class BackendBeAbstractPopup(private val settings: BePopupSettings, private var contentProvider: BeListPopupContentProvider<*>) : JBPopup {
  private val host = BackendPopupModelHost.getInstance(settings.session)
  /**
   * Nested in the host, so the popup's subscriptions end when the host is disposed.
   */
  private val lifetimeDefinition = host.defineNestedLifetime()
  private val popupId = idCounter.incrementAndGet()
  /**
   * Captures the key current at construction; a later setKey only affects popups created
   * afterwards.
   */
  private val timestampKey = key
  private var model: BePopup? = null

  fun setPopupContentProvider(provider: BeListPopupContentProvider<*>) {
    contentProvider = provider
  }

  override fun show(point: RelativePoint) {
    // A second show, or a show after close, is ignored.
    if (model != null || lifetimeDefinition.isNotAlive) return
    // Listeners hear beforeShown before the content control is created.
    settings.popupListeners.forEach { it?.beforeShown(LightweightWindowEvent(this)) }
    val popup = BePopup(contentProvider.createControl(lifetimeDefinition, this), settings.toModel(timestampKey))
    popup.context.set(BeBackendContextProvider.getPointContext(settings.session, point, null))
    // The client's result goes through close; the subscription is advised on the popup's lifetime,
    // so it stops after termination.
    popup.closed.advise(lifetimeDefinition) { isOk -> close(isOk) }
    model = popup
    // The model enters the map last, so the client gets it with its context and close handler
    // already set.
    host.uiModel.bePopups[popupId] = popup
  }

  override fun showInCenterOf(component: Component) {
    // The centre of the component: a 200×80 component gives (100, 40).
    show(RelativePoint(component, Point(component.width / 2, component.height / 2)))
  }

  override fun showUnderneathOf(component: Component) {
    // The bottom-left corner: a 200×80 component gives (0, 80).
    show(RelativePoint(component, Point(0, component.height)))
  }

  override fun isVisible(): Boolean = model != null && lifetimeDefinition.isAlive

  override fun getContent(): JComponent = JPanel()

  override fun addListener(listener: JBPopupListener) {
    settings.popupListeners.add(listener)
  }

  override fun cancel() {
    // A callback that returns false vetoes the cancel; with no callback the popup closes.
    if (settings.cancelCallback?.compute() == false) return
    close(false)
  }

  /** Closes the popup on the client; [isOk] when an item was chosen. */
  fun close(isOk: Boolean) {
    // Makes close run once: Disposer.dispose below calls dispose, which calls close(false) again
    // and stops here.
    if (lifetimeDefinition.isNotAlive) return
    host.uiModel.bePopups.remove(popupId)
    lifetimeDefinition.terminate()
    // Listeners run after termination, so isVisible and isDisposed already report the closed
    // state.
    settings.popupListeners.forEach { it?.onClosed(LightweightWindowEvent(this, isOk)) }
    Disposer.dispose(this)
  }

  override fun isDisposed(): Boolean = lifetimeDefinition.isNotAlive

  override fun dispose() {
    close(false)
  }

  companion object {
    private val idCounter = AtomicInteger()

    @Volatile
    private var key: String? = null

    /** The key that popups created from now on carry to the client. */
    fun setKey(key: String) {
      this.key = key
    }
  }
}
