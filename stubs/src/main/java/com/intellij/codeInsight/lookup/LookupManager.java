// Stand-in for the host's completion lookups: the stand-in shows no completion popup, so no editor has an active one.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;

public final class LookupManager {
  private LookupManager() {
  }

  public static Object getActiveLookup(Editor editor) {
    return null;
  }
}
