// Stand-in for the host's search-everywhere contributor: finds the elements that match a typed pattern.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;

public interface SearchEverywhereContributor<Item> {
  String getSearchProviderId();

  void fetchElements(String pattern, ProgressIndicator progressIndicator, Processor<? super Item> consumer);
}
