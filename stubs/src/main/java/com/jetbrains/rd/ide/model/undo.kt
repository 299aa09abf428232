// Stand-in for the maker's protocol models of undo: the patch items a backend command sends and the client's requests.
package com.jetbrains.rd.ide.model

sealed class RdCmdGroupId

class RdTrnspGroupId : RdCmdGroupId()

class RdEdtGroupId : RdCmdGroupId()

class RdDelGroupId : RdCmdGroupId()

data class RdStringGroupId(val id: String) : RdCmdGroupId()

data class RdIntGroupId(val id: Int) : RdCmdGroupId()

data class RdDocGroupId(val fileId: RdFileId) : RdCmdGroupId()

data class RdUndoGroupId(val textControlId: TextControlId?, val isUndo: Boolean) : RdCmdGroupId()

sealed class RdPatchCmdDescriptor

data class RdPatchCmdDescriptorStart(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdPatchCmdDescriptor()

data class RdPatchCmdDescriptorUpdate(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdPatchCmdDescriptor()

data class RdPatchCmdDescriptorFinish(val projectId: RdProjectId) : RdPatchCmdDescriptor()

data class RdPatchUndoableActionUpdate(val type: String, val affectedFiles: List<RdFileId>?, val isGlobal: Boolean, val projectId: RdProjectId) : RdPatchCmdDescriptor()

sealed class RdPatchItem

data class RdCmdItem(val descriptor: RdPatchCmdDescriptor) : RdPatchItem()

data class RdStackSizeItem(val fileId: RdFileId?, val undoStackSize: Int, val redoStackSize: Int) : RdPatchItem()

sealed class RdAbstractUndoRequest

data class RdUndoRedoRequest(
  val isUndo: Boolean,
  val fileEditorId: RdFileEditorId?,
  val fileIds: List<RdFileId>,
  val undoStackSizes: List<Int>,
  val redoStackSizes: List<Int>,
) : RdAbstractUndoRequest()

class RdUndoFlushRequest : RdAbstractUndoRequest()
