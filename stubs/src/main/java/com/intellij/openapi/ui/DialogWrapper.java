// Stand-in for the host's dialog: its center panel in a Swing option pane; in unit-test mode the test's chosen answer is taken.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private String title = "";
  private int exitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(Project project) {
  }

  protected void init() {
  }

  protected abstract JComponent createCenterPanel();

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getExitCode() {
    return exitCode;
  }

  /** Shows the dialog until it is closed; true when closed with OK. */
  public boolean showAndGet() {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      exitCode = TestDialogManager.getTestImplementation().show(title) == Messages.OK ? OK_EXIT_CODE : CANCEL_EXIT_CODE;
    }
    else if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      int chosen = JOptionPane.showConfirmDialog(null, createCenterPanel(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      exitCode = chosen == JOptionPane.OK_OPTION ? OK_EXIT_CODE : CANCEL_EXIT_CODE;
    }
    return exitCode == OK_EXIT_CODE;
  }
}
