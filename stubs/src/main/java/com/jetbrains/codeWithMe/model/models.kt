// Stand-in for the maker's protocol models of notifications, project-view navigation and port-suggestion
// timestamps: plain holders.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.reactive.Property
import java.util.UUID

class NewNotificationModel(val title: String, val content: String) {
  val isExpired = Property(false)
}

/** Asks the project view to select a file, and to focus the view if [requestFocus]. */
data class RdProjectViewNavigation(val fileId: RdFileId, val requestFocus: Boolean)

data class SuggestionTimestampModel(val suggestionId: UUID)
