// Stand-in for the host's converter of quoted names: strips one pair of quotes (", ', ` or [ ]).
package com.intellij.util.xml.converters;

public class QuotedValueConverter {
  public static String unquote(String value) {
    if (value == null || value.length() < 2) return value;
    char first = value.charAt(0);
    char last = value.charAt(value.length() - 1);
    boolean quoted = (first == '"' || first == '\'' || first == '`') && last == first || first == '[' && last == ']';
    return quoted ? value.substring(1, value.length() - 1) : value;
  }
}
