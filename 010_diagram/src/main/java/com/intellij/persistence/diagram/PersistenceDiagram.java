package com.intellij.persistence.diagram;

import com.intellij.openapi.project.Project;
import com.intellij.util.PairProcessor;

/** An open ER diagram of a unit, and its selection. */
public interface PersistenceDiagram<Unit, Entity, Attribute> {
  Project getProject();

  Unit getUnit();

  Entity getSelectedEntity();

  /**
   * The attribute of the selected relation, or null; processEditEdge gives false on null.
   */
  Attribute getSelectedAttribute();

  boolean processSelectedNodes(PairProcessor<Entity, String> processor);

  boolean processSelectedEdges(PairProcessor<Entity, Attribute> processor);

  void selectEntity(Entity entity);
}
