// Stand-in for the host's dependencies between diagram elements.
package com.intellij.diagram;

public interface DiagramRelationshipManager<T> {
  DiagramRelationshipInfo getDependencyInfo(T e1, T e2, DiagramCategory category);

  DiagramCategory[] getContentCategories();
}
