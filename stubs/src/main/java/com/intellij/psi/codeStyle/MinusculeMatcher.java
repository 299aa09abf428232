// Stand-in for the host's name matcher: the pattern, and the fragments of a name it matches (null for none).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.FList;

public abstract class MinusculeMatcher {
  public abstract String getPattern();

  public abstract FList<TextRange> matchingFragments(String name);
}
