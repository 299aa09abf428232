package com.intellij.persistence.diagram;

import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiType;
import com.intellij.util.PairProcessor;

import javax.swing.Icon;

/**
 * The model of a persistence framework as the ER diagram reads it: the persistent objects of a unit, their attributes,
 * relations, embedded objects and superclasses, and the edits the diagram asks for. The process methods stop when the
 * processor returns false, and then return false.
 */
public interface PersistenceDiagramSupport<Unit, Entity, Attribute> {
  /** Called before the diagram reads [unit], and [finishDataModelUpdate] after. */
  void startDataModelUpdate(Unit unit);

  /**
   * Drops what startDataModelUpdate prepared. Reads after this call see no data.
   */
  void finishDataModelUpdate();

  /**
   * The diagram's data is outdated once this tracker's count changes.
   */
  ModificationTracker getModificationTracker(Unit unit);

  /** The entities, with their names, and the superclasses and embeddables when asked for. */
  boolean processEntities(PairProcessor<Entity, String> processor, boolean withSuperclasses, boolean withEmbeddables);

  /** The relationship attributes of [entity], each with the name of its target. */
  boolean processRelated(Entity entity, PairProcessor<Attribute, String> processor);

  /** The embedded attributes of [entity], each with the name of its embeddable. */
  boolean processEmbedded(Entity entity, PairProcessor<Attribute, String> processor);

  /** The other attributes of [entity], each with its name. */
  boolean processAttributes(Entity entity, PairProcessor<Attribute, String> processor);

  /** The persistent superclasses of [entity], nearest first. */
  boolean processSuper(Entity entity, PairProcessor<Entity, String> processor);

  /**
   * The persistent object a relation or embedded attribute leads to, or null when none is known.
   */
  Entity getAttributeTarget(Attribute attribute);

  /**
   * The attribute on the other side of a two-way relation, or null.
   */
  Attribute getInverseSideAttribute(Attribute attribute);

  boolean isIdAttribute(Attribute attribute);

  String getAttributeName(Attribute attribute);

  String getAttributeTypeName(Attribute attribute);

  PsiType getAttributePsiType(Attribute attribute);

  /**
   * When forceId is set, the id icon is drawn whatever the attribute is.
   */
  Icon getAttributeIcon(Attribute attribute, boolean forceId);

  /**
   * How many targets [attribute] leads to, "1" or "*"; with [inverse] (no [inverseAttribute] known), how many sources
   * lead to one target.
   */
  String getAttributeMultiplicityLabel(Attribute attribute, Attribute inverseAttribute, boolean inverse);

  Icon getEntityIcon(Entity entity);

  /**
   * A key that tells entities apart; the JPA support uses the qualified class name.
   */
  String getUniqueId(Entity entity);

  /** Adds a relation from [source] to [target], as the user drew it. */
  void processCreateEdge(PersistenceDiagram<Unit, Entity, Attribute> diagram, Entity source, Entity target);

  /** Edits the selected relation; false when there is none to edit. */
  boolean processEditEdge(PersistenceDiagram<Unit, Entity, Attribute> diagram);

  /** Hands the diagram's selection to the actions. */
  void uiDataSnapshot(DataSink sink, PersistenceDiagram<Unit, Entity, Attribute> diagram);
}
