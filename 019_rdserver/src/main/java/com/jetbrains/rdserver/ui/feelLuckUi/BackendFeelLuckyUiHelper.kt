package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup

/** Lets a client's request create a component popup of the backend instead of a client popup (a per-client service). */
class BackendFeelLuckyUiHelper {
  /**
   * Per thread, so allowing component popups on one thread does not allow them on others.
   */
  private val allowed = ThreadLocal.withInitial { false }

  fun isComponentPopupAllowed(): Boolean = allowed.get()

  /** Runs [create] with component popups allowed. */
  fun allowComponentPopup(create: () -> JBPopup): JBPopup {
    // The previous value is restored rather than false, so a nested call keeps the outer call's
    // permission, also when [create] throws.
    val previous = allowed.get()
    allowed.set(true)
    try {
      return create()
    }
    finally {
      allowed.set(previous)
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
  }
}
