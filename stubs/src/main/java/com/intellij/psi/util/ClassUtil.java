// Stand-in for the host's class-name helpers.
package com.intellij.psi.util;

public final class ClassUtil {
  private ClassUtil() {
  }

  /** The text before the last dot, or "" for a name without one (and for null). */
  public static String extractPackageName(String className) {
    int dot = className == null ? -1 : className.lastIndexOf('.');
    return dot < 0 ? "" : className.substring(0, dot);
  }

  /** The text after the last dot: the simple name of a qualified class name. */
  public static String extractClassName(String fqName) {
    return fqName.substring(fqName.lastIndexOf('.') + 1);
  }
}
