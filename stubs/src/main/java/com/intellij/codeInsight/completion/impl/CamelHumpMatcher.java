// Stand-in for the host's camel-hump matcher: "usSe" matches "userService", each hump of the prefix starting a word of the
// name in order; the degree is higher for names that start with the prefix and skip fewer words.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;

import java.util.ArrayList;
import java.util.List;

public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean caseSensitive;

  public CamelHumpMatcher(String prefix, boolean caseSensitive) {
    super(prefix);
    this.caseSensitive = caseSensitive;
  }

  public CamelHumpMatcher(String prefix) {
    this(prefix, false);
  }

  private static List<String> humps(String s) {
    List<String> result = new ArrayList<>();
    int start = 0;
    for (int i = 1; i <= s.length(); i++) {
      if (i == s.length() || Character.isUpperCase(s.charAt(i)) || s.charAt(i) == '_') {
        if (i > start) result.add(s.substring(start, i));
        start = s.length() > i && s.charAt(i) == '_' ? i + 1 : i;
      }
    }
    return result;
  }

  /** The degree of the match of [name], or -1. */
  public int matchingDegree(String name) {
    List<String> pattern = humps(myPrefix), words = humps(name);
    if (myPrefix.isEmpty()) return 0;
    int word = 0, skipped = 0;
    for (int i = 0; i < pattern.size(); i++) {
      String fragment = pattern.get(i);
      while (word < words.size() && !startsWith(words.get(word), fragment, i == 0 || !caseSensitive)) {
        if (i == 0) return -1;
        word++;
        skipped++;
      }
      if (word++ == words.size()) return -1;
    }
    // This scale is the stub's own, not the platform's.
    return 1000 - skipped * 10 + myPrefix.length() + (name.equals(myPrefix) ? 1000 : 0);
  }

  private static boolean startsWith(String word, String fragment, boolean ignoreCase) {
    return word.regionMatches(ignoreCase, 0, fragment, 0, fragment.length()) && word.length() >= fragment.length();
  }

  @Override
  public boolean prefixMatches(String name) {
    return matchingDegree(name) >= 0;
  }
}
