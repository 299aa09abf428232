package com.intellij.jpa.jpb.model.model;

import com.intellij.jpa.jpb.model.util.annotation.JoinTable;

import java.util.Map;

/** An attribute of a persistent class and how it maps to columns. */
public interface EntityAttribute {
  /**
   * Only the to-many kinds hold their targets in a collection.
   */
  enum Cardinality {
    ONE_TO_ONE, MANY_TO_ONE, ONE_TO_MANY, MANY_TO_MANY;

    /**
     * Decides whether the target type is read from the collection's type argument.
     */
    public boolean isMany() {
      return this == ONE_TO_MANY || this == MANY_TO_MANY;
    }
  }

  enum FetchType { EAGER, LAZY }

  enum MappingType { DATATYPE, ENUM, ASSOCIATION, EMBEDDED }

  enum EnumType { ORDINAL, STRING }

  String getName();

  Datatype getType();

  MappingType getMappingType();

  /** The cardinality of an association, else null. */
  Cardinality getCardinality();

  /** Whether the association is mapped on this side (it has the join columns), not by the other's mappedBy. */
  boolean getOwner();

  /** The qualified name of the collection of a to-many association, such as java.util.Set. */
  String getCollectionType();

  EnumType getEnumType();

  Converter getConverter();

  FetchType getFetchType();

  boolean isId();

  /** Whether the attribute is written as a comment to finish by hand, as its column has no Java type yet. */
  boolean getTodoComment();

  String getDefaultValue();

  String getMappedBy();

  /** The join columns of an owning association: the name of each column to the name of the column it references. */
  Map<String, String> getJoinColumns();

  /** What the model keeps besides: "sqlType", "joinColumns", "columnDefinition". */
  Map<String, Object> getAdditionalProperties();

  boolean isReadOnly();

  /** The column as the mapping names it. */
  String getColumn();

  /** The column's name in the database. */
  String getColumnPhysical();

  boolean isMandatory();

  JoinTable getJoinTable();

  boolean isMapsId();

  /**
   * True for an embedded id as well when read from source.
   */
  default boolean isEmbedded() {
    return getMappingType() == MappingType.EMBEDDED;
  }
}
