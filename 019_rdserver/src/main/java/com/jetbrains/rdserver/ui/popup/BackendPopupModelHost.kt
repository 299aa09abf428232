package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.UiModel
import com.jetbrains.rd.ide.model.uiModel
import com.jetbrains.rdserver.core.protocol

/** The popups and balloons shown on a client (a per-client service); they go when the service is disposed. */
class BackendPopupModelHost(session: ClientAppSession) : Disposable {
  val uiModel: UiModel = session.protocol.uiModel

  /**
   * Clearing both maps removes every popup and balloon of this client at once.
   */
  override fun dispose() {
    uiModel.beBalloons.clear()
    uiModel.bePopups.clear()
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.getService(BackendPopupModelHost::class.java)
  }
}
