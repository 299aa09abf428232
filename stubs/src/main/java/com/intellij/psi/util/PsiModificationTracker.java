// Stand-in for the host's count of PSI changes, overall and per language.
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.util.ModificationTracker;

public interface PsiModificationTracker extends ModificationTracker {
  /** Counts the changes of all PSI. */
  com.intellij.openapi.util.SimpleModificationTracker MODIFICATION_COUNT = new com.intellij.openapi.util.SimpleModificationTracker();

  ModificationTracker forLanguage(Language language);
}
