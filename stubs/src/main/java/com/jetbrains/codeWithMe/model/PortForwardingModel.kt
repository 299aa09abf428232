// Stand-in for the maker's port-forwarding protocol model: a plain holder of its signals.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Signal

class PortForwardingModel {
  /** Asks the client to open a URL in its browser. */
  val openUrlInBrowser: ISignal<String> = Signal()
}

val IProtocol.portForwardingModel: PortForwardingModel
  get() = getOrCreateExtension(PortForwardingModel::class) { PortForwardingModel() }
