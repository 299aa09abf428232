// Stand-in for the host's common shortcuts.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

public final class CommonShortcuts {
  public static final ShortcutSet ESCAPE = new ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
  public static final ShortcutSet ENTER = new ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

  private CommonShortcuts() {
  }

  public static ShortcutSet getEditSource() {
    // Always F4 here; the host reads it from the keymap.
    return new ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
  }
}
