package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection

/** Fills the data of an action that a client runs on the backend, from what the backend knows of the request. */
interface BackendActionDataProvider {
  companion object {
    val EP: ExtensionPointName<BackendActionDataProvider> = ExtensionPointName("com.jetbrains.rdserver.backendActionDataProvider")
  }

  /**
   * Writes into sink. createUpdateSession prefers what is written here over the request's own data
   * for the same id.
   */
  fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot)
}

object BackendDataKeys {
  @JvmField
  val PROJECT_SESSION: DataKey<ClientProjectSession> = DataKey.create("rdserver.projectSession")

  @JvmField
  val PROJECT_VIEW_SELECTION: DataKey<BackendProjectViewSelection> = DataKey.create("rdserver.projectViewSelection")
}
