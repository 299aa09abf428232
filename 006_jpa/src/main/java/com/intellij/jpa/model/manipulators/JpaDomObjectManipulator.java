/*
 * Edits the XML-based JPA mapping model of one persistent object and keeps its Java class in step.
 * Each add method first creates and fills the mapping element: relationship, basic, id, embedded,
 * named query, table or id class. Some methods then ask ensureClassExists for the Java class. When
 * that call returns a class, they add a property of the matching type through
 * ensurePropertyExists. When it returns null, they return the mapping element alone. Column
 * details come from a database model column through the setColumnInfo pair. The nested action
 * picks which element to create from an attribute type, names and links it, and then hands over to
 * the base action.
 */
package com.intellij.jpa.model.manipulators;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.JdbcUtil;
import com.intellij.jpa.model.common.persistence.mapping.AttributeType;
import com.intellij.jpa.model.common.persistence.mapping.CascadeTypeMode;
import com.intellij.jpa.model.common.persistence.mapping.JpaAttributeType;
import com.intellij.jpa.model.xml.persistence.mapping.AttributeBase;
import com.intellij.jpa.model.xml.persistence.mapping.Attributes;
import com.intellij.jpa.model.xml.persistence.mapping.Basic;
import com.intellij.jpa.model.xml.persistence.mapping.Column;
import com.intellij.jpa.model.xml.persistence.mapping.ColumnBase;
import com.intellij.jpa.model.xml.persistence.mapping.EmbeddableAttributes;
import com.intellij.jpa.model.xml.persistence.mapping.Embedded;
import com.intellij.jpa.model.xml.persistence.mapping.Entity;
import com.intellij.jpa.model.xml.persistence.mapping.EntityBase;
import com.intellij.jpa.model.xml.persistence.mapping.FetchType;
import com.intellij.jpa.model.xml.persistence.mapping.Id;
import com.intellij.jpa.model.xml.persistence.mapping.NamedQuery;
import com.intellij.jpa.model.xml.persistence.mapping.PersistentObjectBase;
import com.intellij.jpa.model.xml.persistence.mapping.RelationAttributeBase;
import com.intellij.jpa.model.xml.persistence.mapping.Table;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.PersistenceHelper;
import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.persistence.model.PersistentEmbeddable;
import com.intellij.persistence.model.PersistentEntityBase;
import com.intellij.persistence.model.PersistentRelationshipAttribute;
import com.intellij.persistence.model.RelationshipType;
import com.intellij.persistence.model.manipulators.PersistentObjectManipulator;
import com.intellij.persistence.model.manipulators.PersistentRelationshipAttributeManipulator;
import com.intellij.persistence.util.JavaContainerType;
import com.intellij.persistence.util.JdbcTypesUtil;
import com.intellij.persistence.util.PersistenceCommonUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PropertyMemberType;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Manipulator bound to one PersistentObjectBase target, which every method reads through
 * getManipulatorTarget.
 */
public class JpaDomObjectManipulator extends JpaObjectManipulatorBase<PersistentObjectBase> {
  public JpaDomObjectManipulator(PersistentObjectBase target) {
    super(target);
  }

  @Override
  protected MyJpaAttributeAction createNewAttributeAction(AttributeType type) {
    // Factory hook so that generic attribute creation in the base class builds elements in this
    // XML model.
    return new MyDomAttributeAction(this, type);
  }

  /**
   * The target must be an Entity; this is only asserted, so with assertions off a non-entity fails
   * at the cast. Name, schema and catalog are all copied from the database table, so the mapping
   * points at exactly that table.
   */
  public void setTable(DasTable tableInfo) {
    final PersistentObjectBase entity = getManipulatorTarget();
    assert entity instanceof Entity;
    final Table table = ((Entity) entity).getTable();
    table.getTableName().setStringValue(tableInfo.getName());
    table.getSchema().setStringValue(DasUtil.getSchema(tableInfo));
    table.getCatalog().setStringValue(DasUtil.getCatalog(tableInfo));
  }

  @Override
  public Embedded addEmbeddedAttribute(PersistentEmbeddable embeddable, String attributeName, PropertyMemberType accessMode) throws IncorrectOperationException {
    PersistentObjectBase entity = getManipulatorTarget();
    // The element is added and named before the class check, so it stays in the mapping even when
    // no Java class can be ensured.
    Embedded embedded = entity.getAttributes().addEmbedded();
    embedded.getName().setValue(attributeName);
    final PsiClass thisClass = ensureClassExists();
    if (thisClass == null) return embedded;
    // The property type is the embeddable's own class, which is found through that embeddable's
    // manipulator. If there is no manipulator or no class, only the mapping element is added.
    final PersistentObjectManipulator<PersistentEmbeddable> manipulator =
      PersistenceHelper.getHelper().getManipulatorsRegistry().getManipulator(embeddable, PersistentObjectManipulator.class);
    if (manipulator != null) {
      final PsiClass psiClass = manipulator.ensureClassExists();
      if (psiClass != null) {
        final PsiElementFactory factory = JavaPsiFacade.getInstance(psiClass.getProject()).getElementFactory();
        ensurePropertyExists(getManipulatorTarget().getClazz().getValue(), attributeName, factory.createType(psiClass), accessMode, PsiAnnotation.EMPTY_ARRAY);
      }
    }
    return embedded;
  }

  @Override
  public PersistentRelationshipAttribute addRelationshipAttribute(final PersistentEntityBase entity,
                                                                  final RelationshipType relationshipType,
                                                                  final JavaContainerType containerType,
                                                                  final String attributeName,
                                                                  final String targetAttributeName,
                                                                  final boolean inverse,
                                                                  final boolean optional,
                                                                  String fetchType,
                                                                  Collection<String> cascadeVariants,
                                                                  final PropertyMemberType accessMode) throws IncorrectOperationException {
    final PersistentObjectBase thisEntity = getManipulatorTarget();
    RelationAttributeBase attrBase;
    // Each of the four relationship types maps to its own element kind; any other constant throws
    // an Error instead of leaving attrBase unset.
    switch (relationshipType) {
      case MANY_TO_MANY:
        attrBase = thisEntity.getAttributes().addManyToMany();
        break;
      case MANY_TO_ONE:
        attrBase = thisEntity.getAttributes().addManyToOne();
        break;
      case ONE_TO_MANY:
        attrBase = thisEntity.getAttributes().addOneToMany();
        break;
      case ONE_TO_ONE:
        attrBase = thisEntity.getAttributes().addOneToOne();
        break;
      default:
        throw new IncompatibleClassChangeError();
    }
    attrBase.getName().setValue(attributeName);

    // Cascade options are matched by display name, so strings in cascadeVariants that match no
    // mode are silently ignored, and each matching mode has its flag set to true.
    for (CascadeTypeMode type : CascadeTypeMode.values()) {
      if (cascadeVariants.contains(type.getDisplayName())) {
        type.getCascadeTypeModeValue(attrBase.getCascade()).setValue(Boolean.TRUE);
      }
    }

    // A null fetchType, or one that matches no display name, leaves the fetch element unset; the
    // loop stops at the first match.
    if (fetchType != null) {
      for (FetchType type : FetchType.values()) {
        if (type.getDisplayName().equals(fetchType)) {
          attrBase.getFetch().setValue(type);
          break;
        }
      }
    }

    // True when the relation refers back to the same attribute of the same object, for example a
    // self-referencing relation whose target attribute is this attribute itself.
    final boolean sameAttr = thisEntity == entity && attributeName.equals(targetAttributeName);
    // The optional element is written only when false, so an optional relation leaves the element
    // absent and relies on the default.
    if (!optional && attrBase instanceof RelationAttributeBase.AnyToOneBase) {
      ((RelationAttributeBase.AnyToOneBase)attrBase).getOptional().setValue(optional);
    }
    // mappedBy is written only for the inverse or self-referencing side, only when a target
    // attribute name is given, and never on many-to-one, which is not a NonManyToOneBase.
    if ((sameAttr || inverse) && StringUtil.isNotEmpty(targetAttributeName) && attrBase instanceof RelationAttributeBase.NonManyToOneBase) {
      ((RelationAttributeBase.NonManyToOneBase)attrBase).getMappedBy().setStringValue(targetAttributeName);
    }
    // As with embedded attributes, the mapping element is returned without a Java property when
    // this object's class cannot be ensured.
    final PsiClass thisClass = ensureClassExists();
    if (thisClass == null) return attrBase;
    final PersistentObjectManipulator<PersistentEntityBase> manipulator =
      PersistenceHelper.getHelper().getManipulatorsRegistry().getManipulator(entity, PersistentObjectManipulator.class);
    if (manipulator != null) {
      final PsiClass otherClass = manipulator.ensureClassExists();
      if (otherClass != null) {
        // The target entity is set only when the other side's class exists. Otherwise the element
        // keeps no target class.
        attrBase.getTargetEntityClass().setValue(otherClass);
        final PsiElementFactory factory = JavaPsiFacade.getInstance(thisClass.getProject()).getElementFactory();
        final PsiClassType classType = factory.createType(otherClass);
        // A to-many side gets a collection of the target type built by containerType, such as a
        // list of the other entity class. A to-one side uses the target class type directly.
        final PsiType propertyType = relationshipType.isMany(false) ? containerType.createCollectionType(thisClass, classType, null) : classType;
        ensurePropertyExists(getManipulatorTarget().getClazz().getValue(), attributeName, propertyType, accessMode, PsiAnnotation.EMPTY_ARRAY);
      }
    }
    return attrBase;
  }

  /**
   * Adds a basic mapping plus a matching Java property; columns supply optional column details.
   */
  public PersistentAttribute addAttribute(String attributeName, PsiType attributeType, PropertyMemberType accessType, Collection<? extends DasColumn> columns) throws IncorrectOperationException {
    final PersistentObjectBase entity = getManipulatorTarget();
    final Basic attr = entity.getAttributes().addBasic();
    attr.getName().setValue(attributeName);
    final String typeText = attributeType.getCanonicalText();
    // The lob element is added by exact canonical name, for example java.sql.Blob or
    // java.sql.Clob. A String or byte array attribute gets no lob tag here.
    if ("java.sql.Blob".equals(typeText) || "java.sql.Clob".equals(typeText)) {
      attr.getLob().ensureTagExists();
    }

    // Only the first column is used; an empty collection leaves the column element untouched.
    if (!columns.isEmpty()) {
      setColumnInfo(attr.getColumn(), columns.iterator().next());
    }
    
    final PsiClass thisClass = ensureClassExists();
    if (thisClass == null) return attr;
    ensurePropertyExists(getManipulatorTarget().getClazz().getValue(), attributeName, attributeType, accessType, PsiAnnotation.EMPTY_ARRAY);
    return attr;
  }

  /**
   * For an Entity, its table name is passed as the default, so the column's table is written only
   * when the column lives in another table. For other objects the default is null.
   */
  private void setColumnInfo(Column column, DasColumn columnInfo) {
    final String defaultTableName = getManipulatorTarget() instanceof Entity ? ((Entity)getManipulatorTarget()).getTable().getTableName().getValue() : null;
    setColumnInfo(column, columnInfo, defaultTableName, isGenerateColumnProperties());
    if (isGenerateColumnProperties()) {
      // Length-bearing JDBC types record a length; other types record precision and scale instead.
      int jdbcType = JdbcTypesUtil.getJdbcType(columnInfo, null);
      DataType dataType = columnInfo.getDasType().toDataType();
      if (JdbcUtil.hasLength(jdbcType)) {
        int length = dataType.getLength();
        // Zero and 255 are skipped because 255 is the JPA default length. For example,
        // VARCHAR(100) writes length 100, while VARCHAR(255) writes nothing.
        if (length > 0 && length != 255) {
          column.getLength().setValue(length);
        }
      }
      else {
        // Zero values are omitted, so DECIMAL(10,2) writes precision 10 and scale 2, while an
        // INTEGER reporting zero for both writes neither.
        int precision = dataType.getPrecision();
        int scale = dataType.getScale();
        if (precision != 0) column.getPrecision().setValue(precision);
        if (scale != 0) column.getScale().setValue(scale);
      }
    }
  }

  /**
   * Always writes the column name. Objects.equals tolerates a null default, so with no default
   * table the column's table name is always written unless it is null too. nullable=false is
   * written only when extended info is requested and the column is NOT NULL.
   */
  static void setColumnInfo(ColumnBase column, DasColumn columnInfo, String defaultTableName, boolean extendedColumnInfo) {
    column.getName().setValue(columnInfo.getName());
    if (!Objects.equals(defaultTableName, columnInfo.getTable().getName())) {
      column.getTable().setValue(columnInfo.getTable().getName());
    }
    if (extendedColumnInfo && columnInfo.isNotNull()) {
      column.getNullable().setValue(false);
    }
  }

  /**
   * Like addAttribute but creates an id element; the target must be an EntityBase, which is only
   * asserted.
   */
  public PersistentAttribute addIdAttribute(boolean compositeId, String attributeName, PsiType attributeType, PropertyMemberType accessType, Collection<? extends DasColumn> columns) throws IncorrectOperationException {
    final PersistentObjectBase entity = getManipulatorTarget();
    assert entity instanceof EntityBase;
    final Id attr = ((EntityBase)entity).getAttributes().addId();
    attr.getName().setValue(attributeName);
    if (!columns.isEmpty()) {
      setColumnInfo(attr.getColumn(), columns.iterator().next());
    }
    final PsiClass thisClass = ensureClassExists();
    if (thisClass == null) return attr;
    ensurePropertyExists(getManipulatorTarget().getClazz().getValue(), attributeName, attributeType, accessType, PsiAnnotation.EMPTY_ARRAY);
    return attr;
  }

  /**
   * Overwrites the id-class reference with the given qualified name; the name is stored as text.
   */
  public void setIdClass(String qualifiedName) {
    PersistentObjectBase entity = getManipulatorTarget();
    assert entity instanceof EntityBase;
    ((EntityBase) entity).getIdClass().getClazz().setStringValue(qualifiedName);
  }

  /**
   * Each call appends a new named-query element; existing queries with the same name are not
   * checked.
   */
  public void addNamedQuery(String queryName, String queryText) {
    PersistentObjectBase entity = getManipulatorTarget();
    assert entity instanceof Entity;
    NamedQuery namedQuery = ((Entity) entity).addNamedQuery();
    namedQuery.getName().setValue(queryName);
    namedQuery.getQuery().setValue(queryText);
  }

  /**
   * Action that creates the XML element for one attribute type chosen by the user.
   */
  public static class MyDomAttributeAction extends MyJpaAttributeAction<JpaDomObjectManipulator> {
    public MyDomAttributeAction(final JpaDomObjectManipulator manipulator, final AttributeType attributeType) {
      super(manipulator, attributeType);
    }

    @Override
    public void invokeAction(@NotNull final Collection<PsiElement> result) throws IncorrectOperationException {
      final PersistentObjectBase entity = getManipulator().getManipulatorTarget();
      final EmbeddableAttributes attributes = entity.getAttributes();
      // The casts to Attributes below, for embedded id, id and version, depend on this check.
      assert attributes instanceof Attributes || myAttributeType == JpaAttributeType.BASIC || myAttributeType == JpaAttributeType.TRANSIENT;
      final AttributeBase attributeBase;
      if (myAttributeType == JpaAttributeType.BASIC) {
        attributeBase = attributes.addBasic();
      }
      else if (myAttributeType == JpaAttributeType.EMBEDDED) {
        attributeBase = attributes.addEmbedded();
      }
      else if (myAttributeType == JpaAttributeType.EMBEDDED_ID) {
        // There is a single embedded-id element, so it is fetched rather than added, and repeated
        // use reuses the same element.
        attributeBase = ((Attributes)attributes).getEmbeddedId();
      }
      else if (myAttributeType == JpaAttributeType.ID) {
        final Id id = ((Attributes)attributes).addId();
        id.getGeneratedValue().ensureTagExists(); //adds an empty generated-value element
        attributeBase = id;
      }
      else if (myAttributeType == JpaAttributeType.MANY_TO_MANY) {
        attributeBase = attributes.addManyToMany();
      }
      else if (myAttributeType == JpaAttributeType.MANY_TO_ONE) {
        attributeBase = attributes.addManyToOne();
      }
      else if (myAttributeType == JpaAttributeType.ONE_TO_MANY) {
        attributeBase = attributes.addOneToMany();
      }
      else if (myAttributeType == JpaAttributeType.ONE_TO_ONE) {
        attributeBase = attributes.addOneToOne();
      }
      else if (myAttributeType == JpaAttributeType.TRANSIENT) {
        attributeBase = attributes.addTransient();
      }
      else if (myAttributeType == JpaAttributeType.VERSION) {
        attributeBase = ((Attributes)attributes).addVersion();
      }
      else if (myAttributeType == JpaAttributeType.ELEMENT_COLLECTION) {
        attributeBase = attributes.addElementCollection();
      } else {
        assert false;
        attributeBase = null;
      }
      // The name comes from myInfo, the attribute details the base action holds.
      attributeBase.getName().setValue(myInfo.name);
      // Only relationship attributes are linked to a target entity and to an inverse side.
      if (getRelationshipType() != null) {
        final PsiType type = PersistenceCommonUtil.getTargetEntityType(myInfo.type);
        final PsiClass psiClass = type instanceof PsiClassType ? ((PsiClassType)type).resolve() : null;
        // A resolvable target is stored as a class reference; an unresolved type is stored as its
        // canonical text; a null type leaves the target unset.
        if (psiClass != null) {
          ((RelationAttributeBase)attributeBase).getTargetEntityClass().setValue(psiClass);
        } else if (type != null) {
          ((RelationAttributeBase)attributeBase).getTargetEntityClass().setStringValue(type.getCanonicalText());
        }
        // mappedBy and the inverse flag are applied through the relationship manipulator for this
        // element, and are skipped if none is registered.
        final PersistentRelationshipAttributeManipulator manipulator =
          PersistenceHelper.getHelper().getManipulatorsRegistry().getManipulator(attributeBase, PersistentRelationshipAttributeManipulator.class);
        if (manipulator != null) {
          manipulator.setMappedByAndInverse(myInfo.targetAttribute, myInfo.inverse);
        }
      }
      // Delegation happens last, after the element has been created, named and linked.
      super.invokeAction(result);
    }
  }
}
