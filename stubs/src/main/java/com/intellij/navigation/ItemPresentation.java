// Stand-in for the host's presentation of a navigation item: its text, location and icon.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
  String getPresentableText();

  String getLocationString();

  Icon getIcon(boolean unused);
}
