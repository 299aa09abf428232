// Stand-in for the host's documentation view: the documentation as HTML in a read-only text pane.
package com.intellij.codeInsight.documentation;

import javax.swing.JEditorPane;

public class DocumentationComponent extends JEditorPane {
  public DocumentationComponent(String html) {
    super("text/html", html);
    setEditable(false);
  }
}
