// Stand-in for the host's search-everywhere contributor extension: creates a contributor for the popup's event.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface SearchEverywhereContributorFactory<Item> {
  ExtensionPointName<SearchEverywhereContributorFactory<?>> EP_NAME = new ExtensionPointName<>("com.intellij.searchEverywhereContributor");

  SearchEverywhereContributor<Item> createContributor(AnActionEvent initEvent);
}
