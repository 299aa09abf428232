// Stand-in for the host's hidden container that keeps components showing which are only drawn on clients.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import java.awt.Component
import javax.swing.JPanel

class ShowingContainer private constructor() {
  private val panel = JPanel()

  fun add(component: Component) {
    panel.add(component)
  }

  fun remove(component: Component) {
    panel.remove(component)
  }

  companion object {
    private val INSTANCE = ShowingContainer()

    @JvmStatic
    fun getInstance(project: Project?): ShowingContainer = INSTANCE
  }
}
