// Stand-in for the maker's quick-documentation protocol model: the backend opens a session for an editor offset
// and answers with the element's documentation; links are fetched through the session.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

class SessionRequest(val editorId: TextControlId, val offset: Int)

class QuickDocElementInfo(val descriptionHtml: String?)

class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink = RdCall<String, QuickDocElementInfo>()
}

class QuickDocHostModel {
  val startQuickDocSession = RdCall<SessionRequest, QuickDocSession>()
}

fun IProtocol.getQuickDocHostModel(): QuickDocHostModel = getOrCreateExtension(QuickDocHostModel::class) { QuickDocHostModel() }
