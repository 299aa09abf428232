// Stand-in for the host's UI helpers: the UI's fractional-metrics hint (off unless the system property is set).
package com.intellij.ui;

import java.awt.RenderingHints;

public final class AppUIUtil {
  private AppUIUtil() {
  }

  public static Object getAdjustedFractionalMetricsValue() {
    return Boolean.getBoolean("ui.text.fractional.metrics") ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF;
  }
}
