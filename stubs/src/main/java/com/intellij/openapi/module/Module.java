// Stand-in for the host's module: a named part of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public interface Module {
  String getName();

  Project getProject();
}
