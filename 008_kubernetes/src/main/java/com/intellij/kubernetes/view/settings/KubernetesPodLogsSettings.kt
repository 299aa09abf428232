/*
 * Application-level persistent state, stored in kubernetes-pod-logs.xml under the name
 * KubernetesPodLogsSettings. getState gives the platform the live State object, and loadState
 * replaces it with the stored one. State holds the old log download options with their defaults.
 */
package com.intellij.kubernetes.view.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/** The download settings of the logs as an earlier version kept them; read once into [KubernetesLogsSettings]. */
@State(name = "KubernetesPodLogsSettings", storages = [Storage("kubernetes-pod-logs.xml")])
@Service(Service.Level.APP)
class KubernetesPodLogsSettings : PersistentStateComponent<KubernetesPodLogsSettings.State> {
  private var state = State()

  override fun getState(): State = state

  override fun loadState(state: State) {
    this.state = state
  }

  /**
   * A plain class with mutable properties and defaults, so the platform can write and read it as
   * stored settings.
   */
  class State {
    var isMigrated: Boolean = false
    var askWhereToDownload: Boolean = false
    var downloadPath: String? = null
    var timestampedLogName: Boolean = false
  }
}
