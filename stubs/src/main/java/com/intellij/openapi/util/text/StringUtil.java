// Stand-in for the host's string helpers.
package com.intellij.openapi.util.text;

public class StringUtil extends StringUtilRt {
  public static boolean isNotEmpty(String s) {
    return s != null && !s.isEmpty();
  }

  public static String decapitalize(String s) {
    if (s == null || s.isEmpty() || (s.length() > 1 && Character.isUpperCase(s.charAt(1)) && Character.isUpperCase(s.charAt(0)))) return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  public static String capitalize(String s) {
    return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static String getShortName(String fqName) {
    return fqName.substring(fqName.lastIndexOf('.') + 1);
  }

  public static String getPackageName(String fqName) {
    int dot = fqName.lastIndexOf('.');
    return dot < 0 ? "" : fqName.substring(0, dot);
  }

  public static String join(java.util.Collection<String> strings, String separator) {
    return String.join(separator, strings);
  }
}
