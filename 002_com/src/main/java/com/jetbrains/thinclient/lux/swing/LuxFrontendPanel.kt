package com.jetbrains.thinclient.lux.swing

import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.adapter.LuxFrontendPanelAdapter
import java.awt.Graphics
import javax.swing.JPanel

/** A panel of the frontend that shows a remote panel of the backend. */
class LuxFrontendPanel(lifetime: Lifetime, model: LxPanel) : JPanel(null) {
  val luxId: Long = model.rdid

  val adapter = LuxFrontendPanelAdapter(lifetime, this, model)

  /** Hears of the values that the adapter receives from the backend and sends to it, by signal name. */
  interface LuxComponentSignalListener {
    fun signalReceived(name: String, value: Any)

    // A sent value may be null, while a received one never is.
    fun signalSent(name: String, value: Any?)
  }

  override fun paintComponent(g: Graphics) {
    // The background is painted first, so the adapter's drawing lands on top of it.
    super.paintComponent(g)
    adapter.paintComponent(g)
  }
}
