// Stand-in for the runtime's font-metrics API: metrics of a font in a rendering context, measured with Java2D.
package com.jetbrains;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;

public interface FontMetricsAccessor {
  FontMetrics getMetrics(Font font, FontRenderContext context);

  float codePointWidth(FontMetrics metrics, int codePoint);
}
