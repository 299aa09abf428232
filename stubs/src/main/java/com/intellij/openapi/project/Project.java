// Stand-in for the host's project: a named folder with its own services and message bus.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  boolean isDefault();

  boolean isOpen();
}
