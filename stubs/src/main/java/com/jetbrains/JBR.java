// Stand-in for the runtime's API entry: font metrics measured with Java2D's string bounds.
package com.jetbrains;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;

public final class JBR {
  private JBR() {
  }

  public static FontMetricsAccessor getFontMetricsAccessor() {
    return new FontMetricsAccessor() {
      @Override
      public FontMetrics getMetrics(Font font, FontRenderContext context) {
        return new FontMetrics(font) {
          @Override
          public FontRenderContext getFontRenderContext() {
            return context;
          }
        };
      }

      @Override
      public float codePointWidth(FontMetrics metrics, int codePoint) {
        return (float)metrics.getFont().getStringBounds(new String(Character.toChars(codePoint)), metrics.getFontRenderContext()).getWidth();
      }
    };
  }
}
