// Stand-in for the host's tool window manager: the project's tool windows by id.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public abstract class ToolWindowManager {
  public static ToolWindowManager getInstance(Project project) {
    return project.getService(ToolWindowManager.class);
  }

  public abstract ToolWindow registerToolWindow(RegisterToolWindowTask task);

  public abstract ToolWindow getToolWindow(String id);
}
