// Stand-in for the host's provider of an object's name and icon; neither by default.
package com.intellij.ide.presentation;

import javax.swing.Icon;

public abstract class PresentationProvider<T> {
  public String getName(T t) {
    return null;
  }

  public Icon getIcon(T t) {
    return null;
  }
}
