// Stand-in for the host's basic string helpers.
package com.intellij.openapi.util.text;

public class StringUtilRt {
  public static String unquoteString(String s) {
    if (s.length() >= 2) {
      char first = s.charAt(0);
      if ((first == '"' || first == '\'') && s.charAt(s.length() - 1) == first) return s.substring(1, s.length() - 1);
    }
    return s;
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }
}
