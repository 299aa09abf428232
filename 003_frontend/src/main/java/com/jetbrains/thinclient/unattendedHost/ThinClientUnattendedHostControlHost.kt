package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.RemoteControlModel
import com.jetbrains.rd.util.reactive.Property

/** This client's control of an unattended host: the connection sets [session] while it lasts. */
@Service
class ThinClientUnattendedHostControlHost {
  /**
   * Null while no control session exists; observers see each set and reset.
   */
  val session = Property<ControlSession?>(null)

  class ControlSession(val model: RemoteControlModel)

  companion object {
    // An application service: one instance per application.
    fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}
