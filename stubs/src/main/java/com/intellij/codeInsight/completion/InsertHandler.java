// Stand-in for the host's handler run when a completion item is chosen.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

@FunctionalInterface
public interface InsertHandler<T extends LookupElement> {
  void handleInsert(InsertionContext context, T item);
}
