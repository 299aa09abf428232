/*
 * A mutable EntityAttribute: each property is a plain field with a getter and, except for the
 * additional properties, a setter. It can be built empty, from a name and a type, or as a copy of
 * any EntityAttribute, and the setters then adjust it. Without setters, a new attribute is a
 * non-id, owning, plain datatype mapping with no join table annotation and empty maps.
 */
package com.intellij.jpa.jpb.model.model;

import com.intellij.jpa.jpb.model.util.annotation.JoinTable;

import java.util.LinkedHashMap;
import java.util.Map;

/** An attribute as the model holds it before it is written: every property can be set. */
public class EntityAttributeModel implements EntityAttribute {
  private String name;
  private Datatype type;
  /**
   * Starts as DATATYPE; the attribute is an association, enum or embedded mapping only when a
   * caller sets it so.
   */
  private MappingType mappingType = MappingType.DATATYPE;
  private Cardinality cardinality;
  /**
   * True by default, so an association is owning unless setOwner(false) is called, as for one with
   * a mappedBy.
   */
  private boolean owner = true;
  private String collectionType;
  private EnumType enumType;
  private Converter converter;
  private FetchType fetchType;
  private boolean id;
  private boolean todoComment;
  private String defaultValue;
  private String mappedBy;
  /**
   * Keeps insertion order, so join columns come back in the order they were put, such as order_id
   * before line_no.
   */
  private Map<String, String> joinColumns = new LinkedHashMap<>();
  /**
   * Final and without a setter: callers change the extra properties through the map that
   * getAdditionalProperties returns.
   */
  private final Map<String, Object> additionalProperties = new LinkedHashMap<>();
  private boolean readOnly;
  private String column;
  private String columnPhysical;
  private boolean mandatory;
  /**
   * NULL_ANNOTATION rather than null marks the absence of a join table, so getJoinTable returns
   * null only after setJoinTable(null).
   */
  private JoinTable joinTable = JoinTable.NULL_ANNOTATION;
  private boolean mapsId;

  public EntityAttributeModel() {
  }

  public EntityAttributeModel(String name, Datatype type) {
    this.name = name;
    this.type = type;
  }

  /** A copy of [other]. */
  public EntityAttributeModel(EntityAttribute other) {
    // Takes every property of other; the two maps are copied, so changes to one attribute's maps
    // don't reach the other, while the type, converter and join table objects are shared.
    name = other.getName();
    type = other.getType();
    mappingType = other.getMappingType();
    cardinality = other.getCardinality();
    owner = other.getOwner();
    collectionType = other.getCollectionType();
    enumType = other.getEnumType();
    converter = other.getConverter();
    fetchType = other.getFetchType();
    id = other.isId();
    todoComment = other.getTodoComment();
    defaultValue = other.getDefaultValue();
    mappedBy = other.getMappedBy();
    // A new LinkedHashMap in other's iteration order; other.getJoinColumns() and
    // other.getAdditionalProperties() must not be null.
    joinColumns = new LinkedHashMap<>(other.getJoinColumns());
    additionalProperties.putAll(other.getAdditionalProperties());
    readOnly = other.isReadOnly();
    column = other.getColumn();
    columnPhysical = other.getColumnPhysical();
    mandatory = other.isMandatory();
    joinTable = other.getJoinTable();
    mapsId = other.isMapsId();
  }

  @Override
  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  @Override
  public Datatype getType() { return type; }

  public void setType(Datatype type) { this.type = type; }

  @Override
  public MappingType getMappingType() { return mappingType; }

  public void setMappingType(MappingType mappingType) { this.mappingType = mappingType; }

  @Override
  public Cardinality getCardinality() { return cardinality; }

  public void setCardinality(Cardinality cardinality) { this.cardinality = cardinality; }

  @Override
  public boolean getOwner() { return owner; }

  public void setOwner(boolean owner) { this.owner = owner; }

  @Override
  public String getCollectionType() { return collectionType; }

  public void setCollectionType(String collectionType) { this.collectionType = collectionType; }

  @Override
  public EnumType getEnumType() { return enumType; }

  public void setEnumType(EnumType enumType) { this.enumType = enumType; }

  @Override
  public Converter getConverter() { return converter; }

  public void setConverter(Converter converter) { this.converter = converter; }

  @Override
  public FetchType getFetchType() { return fetchType; }

  public void setFetchType(FetchType fetchType) { this.fetchType = fetchType; }

  @Override
  public boolean isId() { return id; }

  public void setId(boolean id) { this.id = id; }

  @Override
  public boolean getTodoComment() { return todoComment; }

  public void setTodoComment(boolean todoComment) { this.todoComment = todoComment; }

  @Override
  public String getDefaultValue() { return defaultValue; }

  public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

  @Override
  public String getMappedBy() { return mappedBy; }

  public void setMappedBy(String mappedBy) { this.mappedBy = mappedBy; }

  /**
   * Returns the live map, so putting entries through it changes this attribute.
   */
  @Override
  public Map<String, String> getJoinColumns() { return joinColumns; }

  /**
   * Stores the given map itself, so later changes by the caller show in this attribute.
   */
  public void setJoinColumns(Map<String, String> joinColumns) { this.joinColumns = joinColumns; }

  @Override
  public Map<String, Object> getAdditionalProperties() { return additionalProperties; }

  @Override
  public boolean isReadOnly() { return readOnly; }

  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

  @Override
  public String getColumn() { return column; }

  public void setColumn(String column) { this.column = column; }

  @Override
  public String getColumnPhysical() { return columnPhysical; }

  public void setColumnPhysical(String columnPhysical) { this.columnPhysical = columnPhysical; }

  @Override
  public boolean isMandatory() { return mandatory; }

  public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }

  @Override
  public JoinTable getJoinTable() { return joinTable; }

  public void setJoinTable(JoinTable joinTable) { this.joinTable = joinTable; }

  @Override
  public boolean isMapsId() { return mapsId; }

  public void setMapsId(boolean mapsId) { this.mapsId = mapsId; }

  /**
   * The name and qualified type, such as "customer: com.acme.Customer", or "customer: null" while
   * no type is set.
   */
  @Override
  public String toString() { return name + ": " + (type == null ? null : type.getFqn()); }
}
