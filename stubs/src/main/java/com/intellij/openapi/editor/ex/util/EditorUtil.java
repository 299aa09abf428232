// Stand-in for the host's editor helpers: the width of a space in the editor's plain font, measured with Java2D.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.Editor;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public final class EditorUtil {
  private EditorUtil() {
  }

  public static int getPlainSpaceWidth(Editor editor) {
    // The editor's own font is ignored.
    Font font = new Font(Font.MONOSPACED, Font.PLAIN, 13);
    return (int)Math.round(font.getStringBounds(" ", new FontRenderContext(null, true, true)).getWidth());
  }
}
