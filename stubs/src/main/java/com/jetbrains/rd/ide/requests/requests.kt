// Stand-in for the maker's patch engine of a client: the changes the backend sends, collected per named session.
package com.jetbrains.rd.ide.requests

import com.jetbrains.rd.ide.model.RdPatchItem
import java.util.concurrent.CopyOnWriteArrayList

/** The changes of the session that is open. */
class ChangeScope {
  val changes: MutableList<RdPatchItem> = CopyOnWriteArrayList()

  fun pushChange(item: RdPatchItem) {
    changes += item
  }
}

class RdPatchEngine {
  /** The id of the session that is open, if any. */
  @Volatile
  var currentSession: String? = null
    private set

  @Volatile
  var currentChangeScope: ChangeScope = ChangeScope()
    private set

  /** The changes of each closed session, by id. */
  val closedSessions: MutableMap<String, List<RdPatchItem>> = LinkedHashMap()

  fun startSession(id: String) {
    currentSession = id
    currentChangeScope = ChangeScope()
  }

  fun closeCurrentSession(id: String) {
    val session = currentSession ?: return
    synchronized(closedSessions) { closedSessions[session] = currentChangeScope.changes.toList() }
    currentSession = null
    currentChangeScope = ChangeScope()
  }
}
