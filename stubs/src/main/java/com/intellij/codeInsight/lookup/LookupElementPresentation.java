// Stand-in for the host's look of a completion variant in the list.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

/**
 * Keeps only item text, tail text, type text and an icon; IntelliJ's presentation also carries
 * styling such as bold and strikeout.
 */
public class LookupElementPresentation {
  private String itemText;
  private String tailText;
  private String typeText;
  private Icon icon;

  public String getItemText() {
    return itemText;
  }

  public void setItemText(String itemText) {
    this.itemText = itemText;
  }

  public String getTailText() {
    return tailText;
  }

  public void setTailText(String tailText) {
    this.tailText = tailText;
  }

  public String getTypeText() {
    return typeText;
  }

  public void setTypeText(String typeText) {
    this.typeText = typeText;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }
}
