// Stand-in for the host's set of shortcuts: the key strokes that perform an action.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.util.List;

public class ShortcutSet {
  private final List<KeyStroke> keyStrokes;

  public ShortcutSet(KeyStroke... keyStrokes) {
    this.keyStrokes = List.of(keyStrokes);
  }

  public List<KeyStroke> getKeyStrokes() {
    return keyStrokes;
  }

  public Shortcut[] getShortcuts() {
    return keyStrokes.stream().map(ks -> new KeyboardShortcut(ks, null)).toArray(Shortcut[]::new);
  }
}
