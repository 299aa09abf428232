// Stand-in for the host's action that modifies a file and can show a preview on a copy.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiFile;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface FileModifier {
  default boolean startInWriteAction() {
    return true;
  }

  /** The action to run on [target], a copy of the file, for a preview; null when there is none. */
  default FileModifier getFileModifierForPreview(PsiFile target) {
    // No preview here; the platform may return this.
    return null;
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  @interface SafeFieldForPreview {
  }
}
