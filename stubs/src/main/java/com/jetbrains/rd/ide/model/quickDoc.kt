// Stand-in for the maker's quick-documentation protocol model: the backend opens a session for an editor offset
// and answers with the element's documentation; links are fetched through the session. The backend also shows
// documentation on the client by itself.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.ViewableMap

class SessionRequest(val editorId: TextControlId, val offset: Int)

class QuickDocElementInfo(val descriptionHtml: String?)

class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink = RdCall<String, QuickDocElementInfo>()
}

/** Documentation that the backend shows in one of the client's editors. */
class QuickDocShownSession(val editorId: TextControlId, val session: QuickDocSession)

class QuickDocHostModel {
  val startQuickDocSession = RdCall<SessionRequest, QuickDocSession>()

  /** The documentation that the backend shows on the client, by the backend's id, until it closes it. */
  val shownSessions = ViewableMap<Int, QuickDocShownSession>()
}

fun IProtocol.getQuickDocHostModel(): QuickDocHostModel = getOrCreateExtension(QuickDocHostModel::class) { QuickDocHostModel() }
