package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.ui.popup.PopupFactoryImpl
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import javax.swing.JComponent
import javax.swing.JList

/**
 * The popup factory of the backend: while a client's request runs, list popups and balloons are shown on that
 * client, unless it allows a component popup for the moment.
 */
class BackendPopupFactory : PopupFactoryImpl() {
  /**
   * No session for the current client, or one that allows a component popup right now, means the
   * platform's own popups are used.
   */
  private fun remoteSession(): ClientAppSession? =
    ClientSessionsManager.getAppSession(ClientId.current)?.takeUnless { BackendFeelLuckyUiHelper.getInstance(it).isComponentPopupAllowed() }

  /**
   * Falls back to the platform's builder when there is no remote session.
   */
  override fun <T> createPopupChooserBuilder(list: JList<T>): IPopupChooserBuilder<T> =
    remoteSession()?.let { BackendBePopupChooserBuilder(it, list) } ?: super.createPopupChooserBuilder(list)

  override fun createBalloon(content: JComponent): Balloon =
    remoteSession()?.let { RdBalloon(it, RdBalloonSettings(content)) } ?: super.createBalloon(content)
}
