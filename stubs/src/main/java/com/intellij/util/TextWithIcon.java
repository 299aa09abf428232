// Stand-in for the host's text with an icon.
package com.intellij.util;

import javax.swing.Icon;

public final class TextWithIcon {
  private final String text;
  private final Icon icon;

  public TextWithIcon(String text, Icon icon) {
    this.text = text;
    this.icon = icon;
  }

  public String getText() {
    return text;
  }

  public Icon getIcon() {
    return icon;
  }
}
