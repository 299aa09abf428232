// Stand-in for the host's module: a named part of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

public interface Module extends UserDataHolder {
  String getName();

  Project getProject();
}
