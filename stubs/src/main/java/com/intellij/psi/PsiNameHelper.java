// Stand-in for the host's Java name helper.
package com.intellij.psi;

public class PsiNameHelper {
  private static final PsiNameHelper INSTANCE = new PsiNameHelper();

  /**
   * One helper for every project in this stub, unlike the host, which keeps one per project.
   */
  public static PsiNameHelper getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  /** Whether [text] is a Java identifier that is not a keyword. */
  public boolean isIdentifier(String text) {
    return javax.lang.model.SourceVersion.isName(text) && !text.contains(".");
  }

  /** A name of identifiers (no keywords) joined by dots. */
  public boolean isQualifiedName(String text) {
    return text != null && javax.lang.model.SourceVersion.isName(text);
  }

  public static String getShortClassName(String referenceText) {
    int generic = referenceText.indexOf('<');
    String name = generic < 0 ? referenceText : referenceText.substring(0, generic);
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
