// Stand-in for the host's updating of an open documentation hint from a component's selection: no hint is open here.
package com.intellij.ui.popup;

import javax.swing.JComponent;

public final class HintUpdateSupply {
  private HintUpdateSupply() {
  }

  /**
   * Does nothing here; the host installs a listener that updates hints.
   */
  public static void installDataContextHintUpdateSupply(JComponent component) {
  }
}
