// Stand-in for the host's PSI helpers of editors.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public final class PsiUtilBase {
  private PsiUtilBase() {
  }

  /** The file that [editor] shows. */
  public static PsiFile getPsiFileInEditor(Editor editor, Project project) {
    // Unlike the platform, this ignores [project].
    return editor instanceof EditorImpl impl ? impl.getFile() : null;
  }
}
