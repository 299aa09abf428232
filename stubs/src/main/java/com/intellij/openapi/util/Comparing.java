// Stand-in for the host's comparisons that allow null (null sorts first).
package com.intellij.openapi.util;

public final class Comparing {
  private Comparing() {
  }

  public static <T extends Comparable<? super T>> int compare(T a, T b) {
    return a == b ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
  }
}
