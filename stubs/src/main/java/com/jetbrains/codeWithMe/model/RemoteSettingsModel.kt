// Stand-in for the maker's protocol model of the remote Settings dialog: per project a session with the
// configurables the client shows, each with its commands and components.
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

data class RemoteSettingsSessionKey(val projectId: RdProjectId?)

data class ConfigurableInfo(val id: String, val displayName: String, val groupId: String?)

data class ConfigurableGroupInfo(val id: String, val displayName: String, val configurableIds: List<String>)

sealed class ConfigurableComponentContent

class EmptyConfigurableComponentContent : ConfigurableComponentContent()

class BeControlConfigurableComponentContent(val control: BeControl) : ConfigurableComponentContent()

class ConfigurableComponent {
  val content = Property<ConfigurableComponentContent?>(null)
}

class TopComponentControllerModel {
  val showProgress = Property(false)
}

class TopComponentModel {
  val topComponentControllerModel = Property<TopComponentControllerModel?>(null)
  val topComponent = Property<BeControl?>(null)
}

class ConfigurableModel {
  val apply = Signal<Unit>()
  val reset = Signal<Unit>()
  val checkIsModified = Signal<Unit>()
  val isModified = Property(false)
  val contentComponent = Property<ConfigurableComponent?>(null)
  val topComponentModel = Property<TopComponentModel?>(null)
}

class RemoteSettingsSession(val configurables: List<ConfigurableInfo>, val groups: List<ConfigurableGroupInfo>) {
  val canBeDisposed = Property(false)
  val plannedToDispose = Property(false)
  val apply = Signal<Unit>()
  val cancel = Signal<Unit>()
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
  val searchText = Property("")
}

class RemoteSettingsModel {
  val remoteSettingsSessions = ViewableMap<RemoteSettingsSessionKey, RemoteSettingsSession>()
}

val IProtocol.remoteSettingsModel: RemoteSettingsModel
  get() = getOrCreateExtension(RemoteSettingsModel::class) { RemoteSettingsModel() }
