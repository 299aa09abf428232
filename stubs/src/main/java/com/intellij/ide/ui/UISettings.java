// Stand-in for the host's UI settings: the editor's fractional-metrics hint (off unless the system property is set).
package com.intellij.ide.ui;

import java.awt.RenderingHints;

public final class UISettings {
  private UISettings() {
  }

  public static Object getEditorFractionalMetricsHint() {
    return Boolean.getBoolean("editor.text.fractional.metrics") ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF;
  }
}
