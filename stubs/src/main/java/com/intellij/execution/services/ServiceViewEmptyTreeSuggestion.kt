// Stand-in for the host's suggestion shown in an empty Services view.
package com.intellij.execution.services

import com.intellij.openapi.actionSystem.DataContext
import java.awt.event.InputEvent
import javax.swing.Icon

interface ServiceViewEmptyTreeSuggestion {
  val weight: Int
  val icon: Icon?
  val text: String
  fun onActivate(dataContext: DataContext, inputEvent: InputEvent?)
}
