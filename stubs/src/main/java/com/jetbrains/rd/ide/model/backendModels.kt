// Stand-in for the maker's protocol models of plugin sync, file extras, notifications and build events: plain
// holders of their calls, maps and signals.
package com.jetbrains.rd.ide.model

import com.jetbrains.codeWithMe.model.NewNotificationModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

class PluginSyncModel {
  /** The backend asks whether the client has a plugin, by id. */
  val isPluginInstalledOnClient = RdCall<String, Boolean>()
  val installOnBackendFinished = Signal<String>()
  val uninstallOnBackendFinished = Signal<String>()

  /** The client asks the backend to install a plugin; false when the backend does not know it. */
  val installOnBackend = RdCall<String, Boolean>()
}

val IProtocol.pluginSyncModel: PluginSyncModel
  get() = getOrCreateExtension(PluginSyncModel::class) { PluginSyncModel() }

data class VirtualFileExtrasModel(val isWritable: Boolean, val hasDocument: Boolean)

class VfsModel {
  val fileExtras = ViewableMap<RdFileId, VirtualFileExtrasModel>()
}

val IProtocol.vfsModel: VfsModel
  get() = getOrCreateExtension(VfsModel::class) { VfsModel() }

class NotificationsModel {
  val notifications = ViewableMap<Int, NewNotificationModel>()
}

val IProtocol.notificationsModel: NotificationsModel
  get() = getOrCreateExtension(NotificationsModel::class) { NotificationsModel() }

class BuildModel {
  val events = Signal<BuildEventModel>()
}

val IProtocol.buildModel: BuildModel
  get() = getOrCreateExtension(BuildModel::class) { BuildModel() }
