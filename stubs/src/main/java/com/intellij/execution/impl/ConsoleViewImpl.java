// Stand-in for the host's console: a text area that shows printed text and the output of attached processes.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConsoleViewImpl extends javax.swing.JPanel implements ConsoleView {
  private final StringBuffer text = new StringBuffer();
  private JTextArea area;
  protected com.intellij.openapi.editor.Editor editor;

  /**
   * This stub ignores the project and the viewer flag, unlike the host's console, which uses them
   * to set up its editor.
   */
  public ConsoleViewImpl(Project project, boolean viewer) {
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    this.text.append(text);
    if (area != null) area.append(text);
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                                                                      : outputType == ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                                                                                                               : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public void clear() {
    text.setLength(0);
    if (area != null) area.setText("");
  }

  /** The console's editor; none for a console that shows its text in a text area. */
  public com.intellij.openapi.editor.Editor getEditor() {
    return editor;
  }

  public String getText() {
    return text.toString();
  }

  /**
   * This stub wraps the text area in a new scroll pane on each call, whereas the host's
   * ConsoleViewImpl returns the console panel itself.
   */
  @Override
  public synchronized JComponent getComponent() {
    if (area == null) {
      area = new JTextArea(text.toString());
      area.setEditable(false);
    }
    return new JScrollPane(area);
  }

  /**
   * This stub releases nothing, unlike the host's console, which releases its editor here.
   */
  @Override
  public void dispose() {
  }
}
