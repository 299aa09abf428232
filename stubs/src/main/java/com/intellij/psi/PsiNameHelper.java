// Stand-in for the host's Java name helper.
package com.intellij.psi;

public class PsiNameHelper {
  private static final PsiNameHelper INSTANCE = new PsiNameHelper();
  private static final java.util.Set<String> KEYWORDS = java.util.Set.of(
    "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "default", "do", "double",
    "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface",
    "long", "native", "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super", "switch",
    "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while", "true", "false", "null");

  public static PsiNameHelper getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  /** Whether [text] is a Java identifier that is not a keyword. */
  public boolean isIdentifier(String text) {
    return javax.lang.model.SourceVersion.isName(text) && !text.contains(".");
  /** A name of identifiers (no keywords) joined by dots. */
  public boolean isQualifiedName(String text) {
    if (text == null || text.isEmpty()) return false;
    for (String part : text.split("\\.", -1)) {
      if (part.isEmpty() || KEYWORDS.contains(part) || !Character.isJavaIdentifierStart(part.charAt(0)) ||
          !part.chars().allMatch(Character::isJavaIdentifierPart)) return false;
    }
    return true;
  }

  public static String getShortClassName(String referenceText) {
    int generic = referenceText.indexOf('<');
    String name = generic < 0 ? referenceText : referenceText.substring(0, generic);
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
