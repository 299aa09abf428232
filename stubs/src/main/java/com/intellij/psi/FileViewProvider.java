// Stand-in for the host's view of a file per language.
package com.intellij.psi;

import com.intellij.lang.Language;

public interface FileViewProvider {
  PsiFile getPsi(Language language);
}
