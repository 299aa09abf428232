// Stand-in for the host's list of completion variants: the variants added, in their order, and the matcher of the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final List<LookupElement> elements = new ArrayList<>();
  private final PrefixMatcher prefixMatcher;

  public CompletionResultSet() {
    this("");
  }

  /** A result for the typed [prefix], matched in camel humps. */
  public CompletionResultSet(String prefix) {
    prefixMatcher = new com.intellij.codeInsight.completion.impl.CamelHumpMatcher(prefix);
  }

  public PrefixMatcher getPrefixMatcher() {
    return prefixMatcher;
  }

  public void addElement(LookupElement element) {
    // Added unfiltered; the platform drops items the prefix matcher rejects.
    elements.add(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    elements.forEach(this::addElement);
  }

  public List<LookupElement> getElements() {
    return elements;
  }
}
