// Stand-in for the host's group of settings pages.
package com.intellij.openapi.options;

import java.util.List;

public interface ConfigurableGroup {
  String getDisplayName();

  List<Configurable> getConfigurables();
}
