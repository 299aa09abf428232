// Stand-in for the host's keymaps: the active one, with the host's shortcuts of its tree actions.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

public final class KeymapManager {
  private static final KeymapManager INSTANCE = new KeymapManager();
  private static final Map<String, KeyStroke> SHORTCUTS = Map.of(
    IdeActions.ACTION_EXPAND_ALL, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK),
    IdeActions.ACTION_COLLAPSE_ALL, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK));

  public static KeymapManager getInstance() {
    return INSTANCE;
  }

  public Keymap getActiveKeymap() {
    // Only Expand All and Collapse All have shortcuts here; any other action id gets none, unlike
    // a real keymap.
    return actionId -> SHORTCUTS.containsKey(actionId) ? new Shortcut[]{new KeyboardShortcut(SHORTCUTS.get(actionId), null)} : new Shortcut[0];
  }

  @FunctionalInterface
  public interface Keymap {
    Shortcut[] getShortcuts(String actionId);
  }
}
