package com.jetbrains.rdserver.unattendedHost

import com.intellij.diagnostic.IdePerformanceListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tells whether the host's UI is frozen, so that clients can show that the backend does not respond.
 */
class UnattendedHostUiDiagnosticsService : Disposable {
  /**
   * Starts false, meaning the backend responds.
   */
  val isBackendUnresponsive: IProperty<Boolean> = Property(false)

  private val registered = AtomicBoolean()

  /** Starts following UI freezes; once. */
  fun register() {
    // compareAndSet makes repeated or concurrent calls subscribe only once. The connection ends
    // when this service is disposed.
    if (registered.compareAndSet(false, true)) {
      application.messageBus.connect(this).subscribe(IdePerformanceListener.TOPIC, UnattendedHostUiDiagnosticsServiceRegisterClosure())
    }
  }

  override fun dispose() {
  }

  companion object {
    fun getInstance(): UnattendedHostUiDiagnosticsService = service()

    fun setBackendUnresponsive(value: Boolean) {
      getInstance().isBackendUnresponsive.set(value)
    }
  }
}
