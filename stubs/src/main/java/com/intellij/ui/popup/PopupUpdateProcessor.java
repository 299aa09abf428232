// Stand-in for the host's updater of a popup that follows the selection of a lookup: no lookup is shown here.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;

public class PopupUpdateProcessor {
  public PopupUpdateProcessor(Project project) {
  }
}
