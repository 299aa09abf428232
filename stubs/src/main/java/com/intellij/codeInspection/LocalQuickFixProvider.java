// Stand-in for the host's source of quick fixes (a reference that does not resolve offers them).
package com.intellij.codeInspection;

public interface LocalQuickFixProvider {
  LocalQuickFix[] getQuickFixes();
}
