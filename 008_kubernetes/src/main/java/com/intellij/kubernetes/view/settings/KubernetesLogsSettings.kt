/*
 * Stores application-wide Kubernetes log preferences in an immutable State, persisted to
 * kubernetes-settings.xml with roaming disabled. Each property reads the current state and writes
 * by copying it with one field changed through updateState. On initialization, the
 * download-related values are copied once from KubernetesPodLogsSettings, whose isMigrated flag
 * stops the copy from repeating.
 */
package com.intellij.kubernetes.view.settings

import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@State(
  name = "KubernetesLogsSettings",
  storages = [Storage(value = "kubernetes-settings.xml", roamingType = RoamingType.DISABLED)],
)
@Service(Service.Level.APP)
class KubernetesLogsSettings : SerializablePersistentStateComponent<KubernetesLogsSettings.State>(State()) {
  companion object {
    @JvmStatic
    fun getInstance(): KubernetesLogsSettings = service()
  }

  /**
   * Every setter swaps in a whole new State, so readers never see a half-updated object.
   */
  var askWhereToDownload: Boolean
    get() = state.askWhereToDownload
    set(value) = updateState { it.copy(askWhereToDownload = value) }

  var downloadPath: String?
    get() = state.downloadPath
    set(value) = updateState { it.copy(downloadPath = value) }

  var timestampedLogName: Boolean
    get() = state.timestampedLogName
    set(value) = updateState { it.copy(timestampedLogName = value) }

  var dropAnsi: Boolean
    get() = state.dropAnsi
    set(value) = updateState { it.copy(dropAnsi = value) }

  var openEventLogsInEditor: Boolean
    get() = state.openEventLogsInEditor
    set(value) = updateState { it.copy(openEventLogsInEditor = value) }

  var showTimestamp: Boolean
    get() = state.showTimestamp
    set(value) = updateState { it.copy(showTimestamp = value) }

  var showSource: Boolean
    get() = state.showSource
    set(value) = updateState { it.copy(showSource = value) }

  var showMessage: Boolean
    get() = state.showMessage
    set(value) = updateState { it.copy(showMessage = value) }

  override fun initializeComponent() {
    val podSettings = service<KubernetesPodLogsSettings>().state
    // Once the pod settings are marked migrated, this state is left as loaded.
    if (podSettings.isMigrated) {
      return
    }

    // The flag is set on the pod settings' own state object, so the next initialization returns
    // early.
    podSettings.isMigrated = true

    // copy the settings
    updateState {
      // Builds a fresh State, so dropAnsi, openEventLogsInEditor and the show flags take their
      // defaults rather than any current values.
      State(
        askWhereToDownload = podSettings.askWhereToDownload,
        downloadPath = podSettings.downloadPath,
        timestampedLogName = podSettings.timestampedLogName,
      )
    }
  }

  /**
   * These defaults apply to fields missing from storage: log name, download and ANSI options off,
   * the editor and show options on.
   */
  data class State(
    @JvmField val askWhereToDownload: Boolean = false,
    @JvmField val downloadPath: String? = null,
    @JvmField val timestampedLogName: Boolean = false,
    @JvmField val dropAnsi: Boolean = false,
    @JvmField val openEventLogsInEditor: Boolean = true,
    @JvmField val showTimestamp: Boolean = true,
    @JvmField val showSource: Boolean = true,
    @JvmField val showMessage: Boolean = true,
  )

}
