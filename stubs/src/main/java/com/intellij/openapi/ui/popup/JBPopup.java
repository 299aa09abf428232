// Stand-in for the host's popup: shown at a point, cancelled, with listeners of its showing and closing.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import java.awt.Component;

public interface JBPopup extends Disposable {
  void show(RelativePoint point);

  void showInCenterOf(Component component);

  void showUnderneathOf(Component component);

  void cancel();

  boolean isVisible();

  boolean isDisposed();

  JComponent getContent();

  void addListener(JBPopupListener listener);
}
