// Stand-in for the host's names under which diagram elements are saved and found again.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

public interface DiagramVfsResolver<T> {
  String getQualifiedName(T element);

  T resolveElementByFQN(String fqn, Project project);
}
