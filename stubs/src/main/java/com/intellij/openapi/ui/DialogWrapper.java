// Stand-in for the host's dialog: its center panel in a Swing option pane; in unit-test mode a registered interceptor gets the
// dialog first (UiInterceptors), then the test's chosen answer is taken.
// OK closes it (through doOKAction) only while its validation finds no error.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.UiInterceptors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import java.util.List;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private String title = "";
  private int exitCode = CANCEL_EXIT_CODE;
  private final Disposable disposable = Disposer.newDisposable();
  private JComponent centerPanel;
  private String okButtonText = "OK";

  protected DialogWrapper(Project project) {
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
  }

  /** Builds the dialog's panel. */
  protected void init() {
    centerPanel = createCenterPanel();
  }

  /** The error of the dialog's input, or null when OK may close it. */
  protected ValidationInfo doValidate() {
    return null;
  }

  public Disposable getDisposable() {
    return disposable;
  }

  public void setOKButtonText(String text) {
    okButtonText = text;
  }

  protected String getDimensionServiceKey() {
    return null;
  }

  protected String getHelpId() {
    return null;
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
      UiInterceptors.tryIntercept(this);
      exitCode = TestDialogManager.getTestImplementation().show(title) == Messages.OK ? OK_EXIT_CODE : CANCEL_EXIT_CODE;
    }
    else if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      Object[] options = {okButtonText, "Cancel"};
      do {
        int chosen = JOptionPane.showOptionDialog(null, centerPanel != null ? centerPanel : createCenterPanel(), title, JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
        exitCode = chosen == 0 ? OK_EXIT_CODE : CANCEL_EXIT_CODE;
      }
      while (exitCode == OK_EXIT_CODE && !doValidateAll().isEmpty());
    }
    if (exitCode == OK_EXIT_CODE) {
      exitCode = CANCEL_EXIT_CODE;
      if (doValidateAll().isEmpty()) doOKAction();
    }
    Disposer.dispose(disposable);
    return exitCode == OK_EXIT_CODE;
  }

  public void show() {
    showAndGet();
  }

  /** Closes the dialog with OK. */
  protected void doOKAction() {
    exitCode = OK_EXIT_CODE;
  }

  /** The errors of the dialog's input: by default the one of doValidate. */
  protected List<ValidationInfo> doValidateAll() {
    ValidationInfo info = doValidate();
    return info == null ? List.of() : List.of(info);
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }
}
