package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComponent

/** Marks, on the pages a client shows, the text its Settings search looks for. */
internal class BackendSpotlightsManager(
  private val project: Project?,
  private val groups: List<ConfigurableGroup>,
  private val session: RemoteSettingsSession,
  private val lifetime: Lifetime,
  private val scope: CoroutineScope,
) {
  /** Keeps [component]'s spotlight on the search text while [lifetime] lives. */
  fun installSpotlightPainter(component: JComponent, configurable: Configurable, lifetime: Lifetime) {
    // Empty search text clears the spotlight, just as null does.
    session.searchText.advise(lifetime) { text ->
      component.putClientProperty(SPOTLIGHT_TEXT, text.takeIf { it.isNotEmpty() })
      component.repaint()
    }
    // Clears the property when the lifetime ends, so no stale text stays marked.
    lifetime.onTermination { component.putClientProperty(SPOTLIGHT_TEXT, null) }
  }

  companion object {
    /** The client property that holds the text a page's spotlight marks. */
    const val SPOTLIGHT_TEXT: String = "rdserver.settings.spotlight"
  }
}
