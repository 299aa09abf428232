// Stand-in for the maker's project-view protocol model: the backend's panes, each with its nodes by id
// and the file operations that the frontend asks of it.
package com.jetbrains.rd.ide.model

import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** A node of a backend pane: its parent (none for the top nodes), its text and the path of its file, if any. */
class ProjectViewNodeModel(val id: Int, val parentId: Int?, val name: String, val filePath: String?)

enum class ProjectViewFileOperationKind { Copy, Move, Delete, Open }

/** A file operation the frontend asks the backend to do on nodes of a pane, into a target node where it has one. */
class ProjectViewFileOperation(val kind: ProjectViewFileOperationKind, val nodeIds: List<Int>, val targetId: Int?)

/** The nodes a client selected in a pane, as the request of an action carries them. */
data class ProjectViewSelectionModel(val paneId: String, val nodeIds: List<Int>)

class ProjectViewPaneModel(
  val id: String,
  val weight: Int,
  val name: String,
  val icon: IconModel?,
  val popupActionGroup: String,
  val dndEnabled: Boolean,
) {
  val nodes = ViewableMap<Int, ProjectViewNodeModel>()
  val fileOperation = Signal<ProjectViewFileOperation>()

  /** The frontend expands a node: its children are sent. */
  val expandById = RdCall<Int, Unit>()

  /** The frontend expands a path of node names; the id of its last node, or -1. */
  val expandByPath = RdCall<String, Int>()

  /** The frontend expands the path to a file's node; its id, or -1. */
  val expandByFileId = RdCall<RdFileId, Int>()
  val navigate = RdCall<RdProjectViewNavigation, Unit>()
  val selection = Property<List<Int>>(emptyList())
}

class ProjectViewModel {
  val panes = ViewableMap<String, ProjectViewPaneModel>()
}

val IProtocol.projectViewModel: ProjectViewModel
  get() = getOrCreateExtension(ProjectViewModel::class) { ProjectViewModel() }
