// Stand-in for the host's folder helper: the PSI folder of a path, whose folders the in-memory PSI makes as files enter them.
package com.intellij.ide.util;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiDirectoryImpl;

public final class DirectoryUtil {
  private DirectoryUtil() {
  }

  public static PsiDirectory mkdirs(PsiManager manager, String path) {
    return new PsiDirectoryImpl(manager.getProject(), path.replace('\\', '/'));
  }
}
