/*
 * Lists JPA attribute kinds, each with its display name, its annotation and its relationship kind
 * (null unless it is a relationship). accepts decides which value components and target kinds an
 * attribute of each kind may have.
 */
package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.persistence.model.RelationshipType;

import static com.intellij.persistence.model.PersistentAttributeType.AttributeComponent.COLLECTION_VALUE;
import static com.intellij.persistence.model.PersistentAttributeType.AttributeComponent.COLLECTION_VALUE_KEY;
import static com.intellij.persistence.model.PersistentAttributeType.AttributeComponent.SINGLE;

/** The JPA attribute kinds: the annotation of each, and the components (single, collection, map key) and kinds it holds. */
public enum JpaAttributeType implements AttributeType {
  BASIC("Basic", "Basic", null),
  ID("Id", "Id", null),
  VERSION("Version", "Version", null),
  EMBEDDED("Embedded", "Embedded", null),
  EMBEDDED_ID("EmbeddedId", "EmbeddedId", null),
  TRANSIENT("Transient", "Transient", null),
  ONE_TO_ONE("OneToOne", "OneToOne", RelationshipType.ONE_TO_ONE),
  MANY_TO_ONE("ManyToOne", "ManyToOne", RelationshipType.MANY_TO_ONE),
  ONE_TO_MANY("OneToMany", "OneToMany", RelationshipType.ONE_TO_MANY),
  MANY_TO_MANY("ManyToMany", "ManyToMany", RelationshipType.MANY_TO_MANY),
  ELEMENT_COLLECTION("ElementCollection", "ElementCollection", null);

  private final String typeName;
  private final JavaeeClass annotation;
  private final RelationshipType relationshipType;

  JpaAttributeType(String typeName, String annotation, RelationshipType relationshipType) {
    this.typeName = typeName;
    // The second argument is the annotation's simple name under javax.persistence; for every
    // constant here it equals the type name.
    this.annotation = JavaeeClass.create("javax.persistence." + annotation);
    this.relationshipType = relationshipType;
  }

  @Override
  public String getTypeName() {
    return typeName;
  }

  public JavaeeClass getAnnotation() {
    return annotation;
  }

  /** The relationship of a relationship kind, else null. */
  public RelationshipType getRelationshipType() {
    return relationshipType;
  }

  @Override
  public boolean accepts(AttributeComponent component, ComponentType type) {
    // ANY stands for every target kind in the kinds that restrict the target.
    boolean any = type == ComponentType.ANY;
    return switch (this) {
      // These kinds fit only a single basic value: (SINGLE, BASIC) is true and (COLLECTION_VALUE,
      // BASIC) is false.
      case BASIC, ID, VERSION -> component == SINGLE && (any || type == ComponentType.BASIC);
      case EMBEDDED, EMBEDDED_ID -> component == SINGLE && (any || type == ComponentType.EMBEDDABLE);
      // TRANSIENT accepts every component and type.
      case TRANSIENT -> true;
      case ONE_TO_ONE, MANY_TO_ONE -> component == SINGLE && (any || type == ComponentType.ENTITY);
      // By operator precedence a map-key component is accepted for any type, while a collection
      // value must be an entity or ANY: (COLLECTION_VALUE_KEY, BASIC) is true and
      // (COLLECTION_VALUE, BASIC) is false.
      case ONE_TO_MANY, MANY_TO_MANY -> component == COLLECTION_VALUE_KEY || component == COLLECTION_VALUE && (any || type == ComponentType.ENTITY);
      // Any component except SINGLE that holds a basic or embeddable value fits:
      // (COLLECTION_VALUE, EMBEDDABLE) is true and (SINGLE, BASIC) is false.
      case ELEMENT_COLLECTION -> component != SINGLE && (any || type == ComponentType.BASIC || type == ComponentType.EMBEDDABLE);
    };
  }
}
