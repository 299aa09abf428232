// Stand-in for the host's console: printed text and attached processes' output.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface ConsoleView extends Disposable {
  void print(String text, ConsoleViewContentType contentType);

  void attachToProcess(ProcessHandler processHandler);

  void clear();

  JComponent getComponent();
}
