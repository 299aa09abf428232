// Stand-in for the host's finder of placeholders (${...}-like ranges) in text.
package com.intellij.util.text;

import com.intellij.openapi.util.TextRange;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PlaceholderTextRanges {
  private PlaceholderTextRanges() {
  }

  /** The ranges of the text between each [prefix] and the [suffix] after it (nested placeholders inside whole ones). */
  public static Set<TextRange> getPlaceholderRanges(String text, String prefix, String suffix) {
    Set<TextRange> result = new LinkedHashSet<>();
    int start = text.indexOf(prefix);
    while (start >= 0) {
      // Each range ends at the first suffix after its prefix; the host also tracks nested
      // placeholders.
      int end = text.indexOf(suffix, start + prefix.length());
      if (end < 0) break;
      result.add(new TextRange(start + prefix.length(), end));
      start = text.indexOf(prefix, end + suffix.length());
    }
    return result;
  }
}
