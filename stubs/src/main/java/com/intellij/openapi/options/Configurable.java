// Stand-in for the host's settings page; a page may show a component above the settings tree.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  /** A page with a component of its own above the settings tree. */
  interface TopComponentProvider {
    JComponent getCenterComponent(TopComponentController controller);
  }

  /** What a top component may ask of the dialog that shows it. */
  interface TopComponentController {
    void showProgress(boolean start);
  }
}
