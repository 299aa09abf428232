/*
 * Gives each tree node an integer id the first time it is sent, publishes nodes into the pane
 * model's node map keyed by that id with their parent's id, and answers the client's expand and
 * navigate requests by walking the backend's tree model. Changes of the tree model arrive as
 * listener events, each handled in a coroutine on the lifetime's scope. The binding registers
 * itself in the session's user data under the pane id so that getInstance finds it, and
 * unregisters when the lifetime ends. The ids, nodes and nextId fields are all guarded by the lock
 * on ids.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.rd.ide.model.ProjectViewNodeModel
import com.jetbrains.rd.ide.model.ProjectViewPaneModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.vfs.bind
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeModel

/**
 * Serves a client's project view from the backend's tree: each node the client has expanded is sent with its
 * children, under ids this binding gives, and changes of the tree follow.
 */
class BackendProjectViewPaneBinding(
  private val session: ClientProjectSession,
  private val lifetime: Lifetime,
  private val treeModel: TreeModel,
  private val model: ProjectViewPaneModel,
) {
  /** A child of a node as the client gets it. */
  class ChildInfo(val node: Any, val isLeaf: Boolean)

  /**
   * Keyed by identity, so two equal but distinct node objects get different ids; its lock also
   * guards nodes and nextId.
   */
  private val ids = IdentityHashMap<Any, Int>()
  /**
   * Reverse of ids, so an id from the client resolves back to its node; an entry goes only when a
   * tree event removes its node.
   */
  private val nodes = HashMap<Int, Any>()
  /**
   * Pre-incremented before use, so the first id is 1 and neither 0 nor -1 ever names a node.
   */
  private var nextId = 0

  init {
    bindingsOf(session)[model.id] = this
    // remove(key, value) drops the entry only while it is still this binding, so a later binding
    // of the same pane id stays registered.
    lifetime.onTermination { bindingsOf(session).remove(model.id, this) }
    // Each handler runs inside coroutineScope, so the reply to the client waits for every
    // coroutine the handler starts.
    model.expandById.setSuspend { _, id -> coroutineScope(BackendProjectViewPaneBindingClosure2x1(this, id)) }
    model.expandByPath.setSuspend { _, path -> coroutineScope(BackendProjectViewPaneBindingClosure3x1(this, path)) }
    model.expandByFileId.setSuspend { _, fileId -> coroutineScope(BackendProjectViewPaneBindingClosure4x1(this, fileId)) }
    model.navigate.setSuspend { _, navigation -> coroutineScope(BackendProjectViewPaneBindingClosure5x1(this, navigation)) }
    val scope = lifetime.coroutineScope
    // Callbacks only launch work on the lifetime's scope and return at once; the launched work is
    // cancelled with the lifetime.
    val listener = object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) {
        scope.launch { BackendProjectViewPaneBindingTreeNodesChangedClosure(this@BackendProjectViewPaneBinding, e.treePath.lastPathComponent, false, childrenOf(e))() }
      }

      override fun treeNodesInserted(e: TreeModelEvent) {
        scope.launch { BackendProjectViewPaneBindingTreeNodesInsertedClosure(this@BackendProjectViewPaneBinding, e.treePath.lastPathComponent, false, childrenOf(e))() }
      }

      override fun treeNodesRemoved(e: TreeModelEvent) {
        scope.launch { BackendProjectViewPaneBindingTreeNodesRemovedClosure(this@BackendProjectViewPaneBinding, e.treePath.lastPathComponent, false, childrenOf(e))() }
      }

      override fun treeStructureChanged(e: TreeModelEvent) {
        // A null path is taken as a change of the whole tree, handled from the root.
        scope.launch { BackendProjectViewPaneBindingTreeStructureChangedClosure(this@BackendProjectViewPaneBinding, e.treePath?.lastPathComponent ?: treeModel.root)() }
      }
    }
    // The listener is added only while the lifetime is alive and removed when it terminates.
    lifetime.bracketIfAlive({ treeModel.addTreeModelListener(listener) }, { treeModel.removeTreeModelListener(listener) })
    scope.launch(block = BackendProjectViewPaneBindingWaitTreeModelReadyClosure2())
  }

  /**
   * Children the event names, with their leaf flags; an event without children gives an empty
   * list.
   */
  private fun childrenOf(e: TreeModelEvent): List<ChildInfo> =
    e.children.orEmpty().map { ChildInfo(it, treeModel.isLeaf(it)) }

  /**
   * Gives ids lazily: the first node seen gets 1, the next 2, and asking again for the first node
   * returns 1.
   */
  private fun idOf(node: Any): Int = synchronized(ids) {
    ids.getOrPut(node) { (++nextId).also { nodes[it] = node } }
  }

  /**
   * Null for an id never given or already removed.
   */
  private fun nodeOf(id: Int): Any? = synchronized(ids) { nodes[id] }

  /** The project-view nodes of the given ids. */
  fun getNodes(nodeIds: List<Int>): List<AbstractTreeNode<*>> = nodeIds.mapNotNull { userObject(nodeOf(it)) as? AbstractTreeNode<*> }

  /**
   * Unwraps a DefaultMutableTreeNode to its user object; any other node stands for itself.
   */
  private fun userObject(node: Any?): Any? = (node as? DefaultMutableTreeNode)?.userObject ?: node

  /** A node's name as the pane shows it: a host node's presentable text. */
  private fun nameOf(node: Any): String = userObject(node).let { (it as? AbstractTreeNode<*>)?.presentation?.presentableText ?: it.toString() }

  /**
   * The parent gets an id even when it is the root, but children of the root are sent with a null
   * parent id, so the client shows them as top level.
   */
  private fun send(parent: Any, children: List<ChildInfo>) {
    val parentId = idOf(parent)
    for (child in children) {
      val childId = idOf(child.node)
      model.nodes[childId] = ProjectViewNodeModel(childId, parentId.takeIf { parent !== treeModel.root }, nameOf(child.node), fileOf(child.node)?.path)
    }
  }

  /**
   * Only ProjectViewNode user objects carry a file; other nodes are sent with a null path.
   */
  private fun fileOf(node: Any?): VirtualFile? = (userObject(node) as? com.intellij.ide.projectView.ProjectViewNode<*>)?.virtualFile

  /**
   * Children in the tree model's index order, each with its leaf flag.
   */
  private fun childrenOf(node: Any): List<ChildInfo> =
    (0 until treeModel.getChildCount(node)).map { treeModel.getChild(node, it) }.map { ChildInfo(it, treeModel.isLeaf(it)) }

  /**
   * Clears the client's node map first, so it then holds only the root's children.
   */
  suspend fun startSyncingSuspending(root: Any) {
    model.nodes.clear()
    send(root, childrenOf(root))
  }

  /**
   * An unknown id is ignored.
   */
  suspend fun expandByIdSuspending(id: Int) {
    val node = nodeOf(id) ?: return
    send(node, childrenOf(node))
  }

  /** Expands the path to the node of [fileId]; its id, or -1 when the tree has no such node. */
  suspend fun expandByIdSuspending(fileId: RdFileId): Int = expandTo { fileOf(it)?.bind(session.appSession) == fileId }

  /** Expands the path of node names separated by '/'; the id of its last node, or -1. */
  suspend fun expandByPathSuspending(path: String): Int {
    var node: Any = treeModel.root
    // Empty segments are skipped, so "a//b/" walks like "a/b", and an empty path returns the
    // root's id.
    for (name in path.split('/').filter { it.isNotEmpty() }) {
      val children = childrenOf(node)
      // Each level is sent before descending, so the client holds every node on the path; for
      // "src/main" the root's children are sent, "src" matched, its children sent, then "main"
      // matched and its id returned.
      send(node, children)
      // The first child with a matching name wins when names repeat; no match at a level gives -1.
      node = children.firstOrNull { nameOf(it.node) == name }?.node ?: return -1
    }
    return idOf(node)
  }

  suspend fun navigateSuspending(navigation: RdProjectViewNavigation) {
    val id = expandByIdSuspending(navigation.fileId)
    // The selection changes only when the file's node was found.
    if (id >= 0) model.selection.set(listOf(id))
  }

  /**
   * Depth-first search from the root; on the way back up only the ancestors of the match have
   * their children sent, deepest first. If the root itself matches, its id is returned and nothing
   * is sent. With no match the whole tree is walked and -1 is returned.
   */
  private fun expandTo(predicate: (Any) -> Boolean): Int {
    fun search(node: Any): Any? {
      if (predicate(node)) return node
      val children = childrenOf(node)
      for (child in children) {
        val found = search(child.node) ?: continue
        send(node, children)
        return found
      }
      return null
    }
    return search(treeModel.root)?.let(::idOf) ?: -1
  }

  suspend fun treeNodesChangedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) {
    // Sends only under a parent that already has an id; under any other parent the event is
    // ignored.
    if (node != null && synchronized(ids) { node in ids }) send(node, children)
  }

  suspend fun treeNodesInsertedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) {
    if (node != null && synchronized(ids) { node in ids }) send(node, children)
  }

  suspend fun treeNodesRemovedBackground(node: Any?, isLeaf: Boolean, children: List<ChildInfo>) {
    for (child in children) {
      // The removed child's id leaves both maps under one lock, then the client's model.
      val id = synchronized(ids) { ids.remove(child.node)?.also { nodes.remove(it) } } ?: continue
      model.nodes.remove(id)
    }
  }

  companion object {
    /**
     * Each session keeps its bindings in one map in its user data, keyed by pane id.
     */
    private val BINDINGS_KEY = Key.create<MutableMap<String, BackendProjectViewPaneBinding>>("rdserver.projectView.bindings")

    /**
     * Locking on the session lets two bindings created at once share one map instead of each
     * storing its own.
     */
    private fun bindingsOf(session: ClientProjectSession): MutableMap<String, BackendProjectViewPaneBinding> = synchronized(session) {
      session.getUserData(BINDINGS_KEY) ?: ConcurrentHashMap<String, BackendProjectViewPaneBinding>().also { session.putUserData(BINDINGS_KEY, it) }
    }

    /** The binding of the client's pane [paneId]. */
    fun getInstance(session: ClientProjectSession, paneId: String): BackendProjectViewPaneBinding? = session.getUserData(BINDINGS_KEY)?.get(paneId)
  }
}
