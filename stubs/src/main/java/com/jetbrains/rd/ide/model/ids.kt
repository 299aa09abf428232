// Stand-in for the maker's protocol ids of projects, files, editors and text controls: plain values.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap

data class RdProjectId(val value: String)

data class RdFileId(val id: Int)

data class RdFileEditorId(val id: Int)

data class RdDocumentId(val id: Int)

/** An editor's text control on a client, with the document that it shows. */
data class TextControlId(val id: String, val documentId: RdDocumentId? = null)

data class IconModel(val description: String)

data class StatusBarTimestampModel(val fileEditorId: RdFileEditorId?)

data class LocaleAndRegionModel(val locale: String, val region: String)

class SettingsModel {
  /** Per project, whether the client has it ready. */
  val projectIsReady = ViewableMap<RdProjectId, Boolean>()
  val localeAndRegion = Property<LocaleAndRegionModel?>(null)
}

val IProtocol.settingsModel: SettingsModel
  get() = getOrCreateExtension(SettingsModel::class) { SettingsModel() }
