// Stand-in for the host's import helper: whether a file imports a class.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.util.ClassUtil;

public final class ImportHelper {
  private ImportHelper() {
  }

  /** Whether [file] imports the class [fullyQualifiedName] by name or with its package's .*. */
  public static boolean isAlreadyImported(PsiJavaFile file, String fullyQualifiedName) {
    return file.getImportNames().contains(fullyQualifiedName) ||
           file.getImportNames().contains(ClassUtil.extractPackageName(fullyQualifiedName) + ".*");
  }
}
