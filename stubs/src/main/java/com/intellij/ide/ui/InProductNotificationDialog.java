// Stand-in for the host's in-product notification dialog: a dialog is shown only where the host enables it (never here).
package com.intellij.ide.ui;

import com.intellij.openapi.project.Project;

public class InProductNotificationDialog {
  private final int pauseSeconds;
  private final long period;

  public InProductNotificationDialog(Project project, int pauseSeconds, long period) {
    this.pauseSeconds = pauseSeconds;
    this.period = period;
  }

  public static boolean enabled() {
    return false;
  }

  public void show() {
  }

  public void handleAction() {
  }
}
