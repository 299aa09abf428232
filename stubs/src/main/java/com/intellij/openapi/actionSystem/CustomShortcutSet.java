// Stand-in for the host's shortcut set of given shortcuts.
package com.intellij.openapi.actionSystem;

import java.util.Arrays;

public class CustomShortcutSet extends ShortcutSet {
  public CustomShortcutSet(Shortcut... shortcuts) {
    // Keeps each keyboard shortcut's first stroke only; the platform keeps every shortcut.
    super(Arrays.stream(shortcuts).filter(s -> s instanceof KeyboardShortcut).map(s -> ((KeyboardShortcut)s).getFirstKeyStroke())
            .toArray(javax.swing.KeyStroke[]::new));
  }
}
