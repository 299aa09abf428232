// Stand-in for the host's primitive types.
package com.intellij.psi;

import java.util.List;

public final class PsiTypes {
  private static final PsiPrimitiveType VOID = new PsiPrimitiveType("void");
  private static final PsiPrimitiveType NULL = new PsiPrimitiveType("null");
  private static final PsiPrimitiveType BOOLEAN = new PsiPrimitiveType("boolean");
  private static final PsiPrimitiveType BYTE = new PsiPrimitiveType("byte");
  private static final PsiPrimitiveType CHAR = new PsiPrimitiveType("char");
  private static final PsiPrimitiveType SHORT = new PsiPrimitiveType("short");
  private static final PsiPrimitiveType INT = new PsiPrimitiveType("int");
  private static final PsiPrimitiveType LONG = new PsiPrimitiveType("long");
  private static final PsiPrimitiveType FLOAT = new PsiPrimitiveType("float");
  private static final PsiPrimitiveType DOUBLE = new PsiPrimitiveType("double");
  static final List<PsiPrimitiveType> ALL = List.of(VOID, NULL, BOOLEAN, BYTE, CHAR, SHORT, INT, LONG, FLOAT, DOUBLE);

  private PsiTypes() {
  }

  /**
   * Only void, null and double have accessors here, while IntelliJ's PsiTypes has one for every
   * primitive type.
   */
  public static PsiPrimitiveType voidType() { return VOID; }
  public static PsiPrimitiveType nullType() { return NULL; }
  public static PsiPrimitiveType doubleType() { return DOUBLE; }

  /** The primitive type named [name], or null. */
  public static PsiPrimitiveType primitive(String name) {
    for (PsiPrimitiveType type : ALL) {
      if (type.getCanonicalText().equals(name)) return type;
    }
    return null;
  }
}
