// Stand-in for the host's field for a package name with its history: a text field here.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JTextField;

public class PackageNameReferenceEditorCombo extends JTextField {
  public PackageNameReferenceEditorCombo(String text, Project project, String recentsKey, String chooserTitle) {
    super(text, 30);
  }
}
