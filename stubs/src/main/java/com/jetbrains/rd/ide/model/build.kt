// Stand-in for the maker's protocol models of build events: plain holders of each event's fields.
package com.jetbrains.rd.ide.model

enum class BuildResultKindModel { Success, Failure, Skipped, Other }

enum class MessageEventKind { Error, Warning, Info, Statistics, Simple }

data class FilePositionModel(val path: String, val line: Int, val column: Int)

data class BuildDescriptorModel(
  val buildId: Long,
  val title: String,
  val workingDirectory: String,
  val startTime: Long,
  val activateToolWindowWhenAdded: Boolean?,
  val activateToolWindowWhenFailed: Boolean?,
  val isAutoFocusContent: Boolean?,
)

sealed class BuildEventModel {
  abstract val sessionId: Long
  abstract val eventId: Long
  abstract val parentEventId: Long?
  abstract val eventTime: Long
  abstract val eventMessage: String
}

data class StartBuildEventModel(
  val buildDescriptor: BuildDescriptorModel, val outputControlId: TextControlId?,
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()

data class StartEventModel(
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()

data class FinishBuildEventModel(
  val result: BuildResultKindModel,
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()

data class FinishEventModel(
  val result: BuildResultKindModel,
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()

data class MessageEventModel(
  val kind: MessageEventKind, val group: String, val navigatable: FilePositionModel?, val verboseDetails: String?,
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()

data class OutputBuildEventModel(
  val stdOut: Boolean,
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()

data class ProgressBuildEventModel(
  val total: Long, val progress: Long, val unit: String?,
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()

data class PlainBuildEventModel(
  override val sessionId: Long, override val eventId: Long, override val parentEventId: Long?,
  override val eventTime: Long, override val eventMessage: String,
) : BuildEventModel()
