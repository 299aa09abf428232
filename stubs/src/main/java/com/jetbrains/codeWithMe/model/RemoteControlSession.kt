// Stand-in for the maker's protocol model of a client's control of an unattended host: plain holders of its properties and signals.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

class RemoteControlModel {
  /** The session of the unattended host that this client controls, while it lasts. */
  val session: IProperty<RemoteControlSession?> = Property(null)
}

class RemoteControlSession {
  /** Asks the host to disconnect a user from the session. */
  val kickUser: ISignal<RdUserId> = Signal()

  /** The client's text rendering properties and the font metrics measured with them. */
  val textRenderingProperties = Property<RemoteTextRenderingProperties?>(null)

  /** Metrics of fonts that the host lacked, sent as the client finds them. */
  val additionalFontMetrics = Signal<List<FontMetrics>>()
}
