// Stand-in for the host's presentation of a tree node: its text and icon.
package com.intellij.ide.projectView;

import javax.swing.Icon;

public class PresentationData {
  private String presentableText;
  private Icon icon;

  public String getPresentableText() {
    return presentableText;
  }

  public void setPresentableText(String presentableText) {
    this.presentableText = presentableText;
  }

  public Icon getIcon(boolean open) {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }
}
