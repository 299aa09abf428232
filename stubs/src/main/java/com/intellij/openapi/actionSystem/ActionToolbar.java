// Stand-in for the host's toolbar of actions.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  /** The component whose data the toolbar's actions see; the toolbar's own here. */
  default JComponent getTargetComponent() {
    return getComponent();
  }

  /**
   * Ignored, unlike the platform, whose toolbar actions then read this component's data.
   */
  default void setTargetComponent(JComponent component) {
  }
}
