// Stand-in for the host's string helpers.
package com.intellij.openapi.util.text;

public class StringUtil extends StringUtilRt {
  public static boolean isNotEmpty(String s) {
    return s != null && !s.isEmpty();
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String decapitalize(String s) {
    if (s == null || s.isEmpty() || (s.length() > 1 && Character.isUpperCase(s.charAt(1)) && Character.isUpperCase(s.charAt(0)))) return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  public static String capitalize(String s) {
    return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /** The singular of the English plural [word], or null when it is no plural. */
  public static String unpluralize(String word) {
    if (word.matches(".*[^aeiouAEIOU]ies")) return word.substring(0, word.length() - 3) + "y";
    if (word.matches(".*(ss|x|ch|sh)es")) return word.substring(0, word.length() - 2);
    if (word.matches(".*[^sS][sS]")) return word.substring(0, word.length() - 1);
    return null;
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

  /**
   * isBlank also counts Unicode whitespace, while the host counts only characters up to a space.
   */
  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.isBlank();
  }

  public static String getQualifiedName(String packageName, String name) {
    return packageName == null || packageName.isEmpty() ? name : packageName + "." + name;
  }

  /** The English plural of a word when [count] is not 1 (bean: beans, repository: repositories). */
  public static String pluralize(String word, int count) {
    if (count == 1 || word.isEmpty()) return word;
    if (word.endsWith("y") && word.length() > 1 && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0) return word.substring(0, word.length() - 1) + "ies";
    return word.endsWith("s") || word.endsWith("x") || word.endsWith("sh") || word.endsWith("ch") ? word + "es" : word + "s";
  }

  /** Compares the strings (null first), ignoring case when [ignoreCase]. */
  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  /** [text] cut to [maxLength] characters with "..." in the middle, keeping its last [suffixLength] characters. */
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
    if (text.length() <= maxLength) return text;
    int prefixLength = maxLength - suffixLength - 3;
    return text.substring(0, prefixLength) + "..." + text.substring(text.length() - suffixLength);
  }
}
