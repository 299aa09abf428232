package com.jetbrains.thinclient.comms

import kotlinx.coroutines.CoroutineScope

/** The window that shows a connection to a session while it is being made. */
interface ConnectionProgressWindow {
  /** Takes the pin that the connection exchanged, for the user to compare with the other side's. */
  val pinHandler: PinHandler

  /**
   * A fun interface, so a lambda can serve as the handler.
   */
  fun interface PinHandler {
    fun handlePin(pin: ByteArray)
  }
}

/** Creates the connection-progress window; an extension of `com.jetbrains.thinclient.connectionProgressWindowProvider`. */
interface ConnectionProgressWindowProvider {
  /**
   * Null means no window for this connection; the provider test expects null in unattended mode.
   */
  fun createConnectionProgressWindow(isUnattendedMode: Boolean, cs: CoroutineScope): ConnectionProgressWindow?
}
