/*
 * A mutable Entity whose fields are set one by one. The qualified name, the inherited attributes
 * and the id lookups come from Entity's default methods over these fields. The parent may be any
 * Entity, such as an EntityPsi, so attribute lookups can walk a chain that mixes models and
 * classes read from source.
 */
package com.intellij.jpa.jpb.model.model;

import java.util.ArrayList;
import java.util.List;

/** A persistent class as the model holds it before it is written: every property can be set. */
public class EntityModel implements Entity {
  private String packageName;
  private String className;
  private String table;
  private String schema;
  private String idClassFqn;
  /**
   * Starts empty rather than null, so getAllAttributes works on a model that has no attributes
   * set.
   */
  private List<EntityAttribute> attributes = new ArrayList<>();
  private Entity parent;
  private boolean mappedSuperclass;
  private boolean embeddable;

  public EntityModel() {
  }

  public EntityModel(String packageName, String className, String table) {
    this.packageName = packageName;
    this.className = className;
    this.table = table;
  }

  @Override
  public String getPackageName() { return packageName; }

  public void setPackageName(String packageName) { this.packageName = packageName; }

  @Override
  public String getClassName() { return className; }

  public void setClassName(String className) { this.className = className; }

  @Override
  public String getTable() { return table; }

  public void setTable(String table) { this.table = table; }

  @Override
  public String getSchema() { return schema; }

  public void setSchema(String schema) { this.schema = schema; }

  @Override
  public String getIdClassFqn() { return idClassFqn; }

  public void setIdClassFqn(String idClassFqn) { this.idClassFqn = idClassFqn; }

  @Override
  public List<EntityAttribute> getAttributes() { return attributes; }

  /**
   * Copies the list, so later changes to the caller's list don't reach the model; getAttributes,
   * by contrast, returns the model's own list.
   */
  public void setAttributes(List<EntityAttribute> attributes) { this.attributes = new ArrayList<>(attributes); }

  @Override
  public Entity getParent() { return parent; }

  public void setParent(Entity parent) { this.parent = parent; }

  @Override
  public boolean isMappedSuperclass() { return mappedSuperclass; }

  public void setMappedSuperclass(boolean mappedSuperclass) { this.mappedSuperclass = mappedSuperclass; }

  /** Whether the class is an @Embeddable (an embedded id, for one) rather than an entity. */
  public boolean isEmbeddable() { return embeddable; }

  public void setEmbeddable(boolean embeddable) { this.embeddable = embeddable; }

  /**
   * For example "com.acme.Order (orders)"; with no package it is the class name alone, and it ends
   * in "(null)" while no table is set.
   */
  @Override
  public String toString() { return getFqn() + " (" + table + ")"; }
}
