// Stand-in for the host's list of completion variants: the variants added, in their order.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final List<LookupElement> elements = new ArrayList<>();

  public void addElement(LookupElement element) {
    elements.add(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    elements.forEach(this::addElement);
  }

  public List<LookupElement> getElements() {
    return elements;
  }
}
