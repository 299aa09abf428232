package com.intellij.jpa.jpb.model.model;

import java.util.ArrayList;
import java.util.List;

/** A persistent class (an entity, a mapped superclass or an embeddable): its names, table and attributes. */
public interface Entity extends Datatype {
  String getPackageName();

  @Override
  String getClassName();

  String getTable();

  String getSchema();

  /** The qualified name of the class named by @IdClass, or null. */
  String getIdClassFqn();

  /** The attributes declared in the class itself. */
  List<EntityAttribute> getAttributes();

  boolean isMappedSuperclass();

  /** The persistent class that this one extends, or null. */
  Entity getParent();

  @Override
  default String getFqn() {
    String packageName = getPackageName();
    // A null or empty package is the default one, so the name is the class name alone.
    return packageName == null || packageName.isEmpty() ? getClassName() : packageName + "." + getClassName();
  }

  /** The attributes of the class and of the classes it extends, theirs first. */
  default List<EntityAttribute> getAllAttributes() {
    Entity parent = getParent();
    // Walks up recursively, so parents must not form a cycle. With no parent, the class's own list
    // is returned, not a copy.
    if (parent == null) return getAttributes();
    List<EntityAttribute> result = new ArrayList<>(parent.getAllAttributes());
    result.addAll(getAttributes());
    return result;
  }

  default EntityAttribute getAttribute(String name) {
    // The first match in getAllAttributes order wins, so a parent's attribute comes before a
    // same-named one lower down. The name must not be null. Returns null when nothing matches.
    return getAllAttributes().stream().filter(a -> name.equals(a.getName())).findFirst().orElse(null);
  }

  default List<EntityAttribute> getIdAttributes() {
    return getAllAttributes().stream().filter(EntityAttribute::isId).toList();
  }

  /** The id attribute when there is exactly one, else null. */
  default EntityAttribute getIdAttributeOrNull() {
    List<EntityAttribute> ids = getIdAttributes();
    // Both no id and several ids, as with an @IdClass key, give null.
    return ids.size() == 1 ? ids.get(0) : null;
  }

  /** The qualified name of the composite key's class: the @IdClass, or the type of the embedded id; null for a simple key. */
  default String getCompKeyType() {
    // An @IdClass takes precedence over an embedded id.
    if (getIdClassFqn() != null) return getIdClassFqn();
    EntityAttribute id = getIdAttributeOrNull();
    // An embedded id's type is a persistent class, so its fqn is the key type. A basic id type
    // gives null.
    return id != null && id.getType() instanceof Entity ? id.getType().getFqn() : null;
  }
}
