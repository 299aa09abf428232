// Stand-in for the host's Java name helper.
package com.intellij.psi;

public class PsiNameHelper {
  public static String getShortClassName(String referenceText) {
    int generic = referenceText.indexOf('<');
    String name = generic < 0 ? referenceText : referenceText.substring(0, generic);
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
