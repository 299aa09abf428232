package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Graphics2D

/**
 * Shared by every file of this module, since it is internal and top-level.
 */
internal val logger: Logger = Logger.getInstance(ThinClientFontMetricsReporterBase::class.java)

/** Reports the client's text rendering properties and font metrics to the host of a remote-control session. */
interface ThinClientFontMetricsReporterBase {
  // Given the lifetime that the reporting is bound to.
  fun initialize(lifetime: Lifetime, session: RemoteControlSession)

  /** Called when text was drawn with a font whose metrics the host has not got yet. */
  fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D)
}
