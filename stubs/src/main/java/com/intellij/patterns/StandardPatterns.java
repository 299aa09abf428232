// Stand-in for the host's factory of plain patterns.
package com.intellij.patterns;

import java.util.Set;

public final class StandardPatterns {
  private StandardPatterns() {
  }

  public static StringPattern string() {
    return new StringPattern(null);
  }

  /** A string pattern; [values] limits it to these strings. */
  public static final class StringPattern implements ElementPattern<String> {
    private final Set<String> values;

    private StringPattern(Set<String> values) {
      this.values = values;
    }

    public StringPattern oneOf(String... values) {
      return new StringPattern(Set.of(values));
    }

    @Override
    public boolean accepts(Object o, com.intellij.util.ProcessingContext context) {
      return o instanceof String s && (values == null || values.contains(s));
    }
  }
}
