// Stand-in for the host's settings dialogs.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public abstract class ShowSettingsUtil {
  public static ShowSettingsUtil getInstance() {
    return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
  }

  public abstract void showSettingsDialog(Project project, ConfigurableGroup... groups);

  public abstract boolean editConfigurable(Project project, Configurable configurable);

  /** Opens the settings page of the given class, or of a class that implements it. */
  public abstract <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass);
}
