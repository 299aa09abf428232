/*
 * A per-client service that subscribes to the project's BuildViewManager when it is created. It
 * forwards each build event, converted to a protocol model, over the client's project protocol
 * until the service lifetime ends.
 */
package com.jetbrains.rdserver.build

import com.intellij.build.BuildProgressListener
import com.intellij.build.BuildViewManager
import com.intellij.build.events.BuildEvent
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.buildModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocolModel

/** Sends the build events of a client's project to the client (a per-client service). */
class BuildHost(private val session: ClientProjectSession) : LifetimedService(), BuildProgressListener {
  init {
    BuildViewManager.getInstance(session.project).addListener(this, serviceLifetime)
  }

  override fun onEvent(buildId: Any, event: BuildEvent) {
    // protocolModel throws if the project session stores no protocol under PROJECT_PROTOCOL_KEY.
    session.protocolModel.buildModel.events.fire(event.toProtocolModel(session.project, buildId))
  }
}
