/*
 * Reads persistent classes and their fields from Java source into the model. EntityPsi answers
 * each Entity getter by building a new EntityModel, which reads the class's JPA annotations and,
 * through EntityAttributePsi, each field's annotations. Nothing is cached, so each call sees the
 * current source but pays for a full read.
 */
package com.intellij.jpa.jpb.model.model

import com.intellij.jam.model.util.JamCommonUtil
import com.intellij.javaee.utils.JavaeeClass
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.util.annotation.JoinTable
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiField
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierListOwner

/** A persistent class of the project; its properties are read from the class's annotations each time they are asked. */
class EntityPsi private constructor(val psiClass: PsiClass) : Entity {
  val isValid: Boolean get() = psiClass.isValid

  /** The class as a model, read now. */
  val model: EntityModel
    get() = EntityModel(packageName, psiClass.name, null).apply {
      val table = psiClass.persistence("Table")
      isMappedSuperclass = psiClass.persistence("MappedSuperclass") != null
      isEmbeddable = psiClass.persistence("Embeddable") != null
      // The table is @Table(name) when written, else the class name; a mapped superclass or an
      // embeddable without @Table gets null. The two flags are set first because takeUnless reads
      // them.
      this.table = table?.text("name") ?: psiClass.name.takeUnless { isMappedSuperclass || isEmbeddable }
      schema = table?.text("schema")
      // @IdClass(Key.class) gives Key's canonical type text, such as com.acme.Key; otherwise null.
      idClassFqn = (psiClass.persistence("IdClass")?.findDeclaredAttributeValue("value") as? PsiClassObjectAccessExpression)
        ?.operand?.type?.canonicalText
      // Only a persistent superclass becomes the parent, so the fields of a plain Java superclass
      // are not in getAllAttributes.
      parent = psiClass.superClass?.takeIf { isPersistent(it) }?.let { EntityPsi(it) }
      attributes = psiClass.fields.filter { !it.hasModifierProperty(PsiModifier.STATIC) && it.persistence("Transient") == null }
        .map { EntityAttributePsi.getInstance(it).model }
    }

  /** The class's package; "" for the default one. */
  override fun getPackageName(): String = (psiClass.containingFile as? PsiJavaFile)?.packageName.orEmpty()

  /**
   * Assumes a named class: the !! throws for a class with no name, and getFqn does the same for a
   * class with no qualified name.
   */
  override fun getClassName(): String = psiClass.name!!

  override fun getFqn(): String = psiClass.qualifiedName!!

  /**
   * Each of these getters rebuilds the whole model, attributes included, to return one property.
   */
  override fun getTable(): String? = model.table

  override fun getSchema(): String? = model.schema

  override fun getIdClassFqn(): String? = model.idClassFqn

  override fun getAttributes(): List<EntityAttribute> = model.attributes

  override fun isMappedSuperclass(): Boolean = model.isMappedSuperclass

  override fun getParent(): Entity? = model.parent

  override fun equals(other: Any?): Boolean = other is EntityPsi && other.psiClass == psiClass

  override fun hashCode(): Int = psiClass.hashCode()

  override fun toString(): String = fqn

  companion object {
    @JvmStatic
    fun getInstance(psiClass: PsiClass): EntityPsi = EntityPsi(psiClass)

    /** Whether the class is an entity, a mapped superclass or an embeddable. */
    @JvmStatic
    fun isPersistent(psiClass: PsiClass): Boolean = listOf("Entity", "MappedSuperclass", "Embeddable").any { psiClass.persistence(it) != null }
  }
}

/** An attribute (a field) of a persistent class of the project, read from its annotations. */
class EntityAttributePsi private constructor(val psiMember: PsiMember) {
  val columnDefinition: String? get() = psiMember.persistence("Column")?.text("columnDefinition")

  /** The attribute as a model, read now. */
  val model: EntityAttributeModel
    get() = EntityAttributeModel().apply {
      val field = psiMember as PsiField
      name = field.name
      // The first cardinality in enum order whose annotation is on the field, paired with that
      // annotation, such as ONE_TO_MANY with @OneToMany; null for a plain attribute.
      val cardinality = EntityAttribute.Cardinality.entries.firstNotNullOfOrNull { c ->
        field.persistence(c.annotationName)?.let { c to it }
      }
      val declaredType = field.type as? PsiClassType
      // A to-many association holds its target as the collection's type argument
      val valueType = (if (cardinality?.first?.isMany == true) declaredType?.parameters?.lastOrNull() else declaredType) as? PsiClassType
      val valueClass = valueType?.resolve()
      isId = field.persistence("Id") != null || field.persistence("EmbeddedId") != null
      isMapsId = field.persistence("MapsId") != null
      // A persistent target becomes an EntityPsi and an enum an EmptyEnumModel with only its name;
      // anything else keeps the field's full type text, such as int or
      // java.util.List<java.lang.String>.
      type = when {
        valueClass != null && EntityPsi.isPersistent(valueClass) -> EntityPsi.getInstance(valueClass)
        valueClass != null && valueClass.isEnum -> EmptyEnumModel(valueClass.qualifiedName!!)
        else -> Datatypes.BasicDatatype(field.type.canonicalText)
      }
      // An association annotation wins over @Embedded; the ENUM case tests the type that was just
      // assigned.
      mappingType = when {
        cardinality != null -> EntityAttribute.MappingType.ASSOCIATION
        field.persistence("Embedded") != null || field.persistence("EmbeddedId") != null -> EntityAttribute.MappingType.EMBEDDED
        type is EnumType -> EntityAttribute.MappingType.ENUM
        else -> EntityAttribute.MappingType.DATATYPE
      }
      if (cardinality != null) {
        this.cardinality = cardinality.first
        mappedBy = cardinality.second.text("mappedBy")
        owner = mappedBy == null
        // Matches the written text by its suffix, so FetchType.LAZY gives LAZY; with no fetch
        // attribute the fetch type stays null.
        fetchType = cardinality.second.findDeclaredAttributeValue("fetch")?.text?.let { f ->
          EntityAttribute.FetchType.entries.firstOrNull { f.endsWith(it.name) }
        }
        if (cardinality.first.isMany) collectionType = declaredType?.rawType()?.canonicalText
        // Maps each join column's name to its referencedColumnName in annotation order, writing ""
        // for an unwritten one; for a repeated name, the last one wins.
        joinColumns = joinColumns(field).associateTo(LinkedHashMap()) { (it.text("name") ?: "") to (it.text("referencedColumnName") ?: "") }
        joinTable = field.persistence("JoinTable")?.let { JoinTable(it.text("name")) } ?: JoinTable.NULL_ANNOTATION
      }
      val columnAnnotation = field.persistence("Column")
      enumType = field.persistence("Enumerated")?.findDeclaredAttributeValue("value")?.text
        ?.let { e -> EntityAttribute.EnumType.entries.firstOrNull { e.endsWith(it.name) } }
      // A plain attribute's column is @Column(name) or the field name; an association has a column
      // only when it has exactly one join column.
      column = if (cardinality == null) columnAnnotation?.text("name") ?: name else joinColumns.keys.singleOrNull()
      columnPhysical = PhysicalNamingStrategy.getInstance(field.project).toTableName(column)
      // Mandatory when @Column(nullable = false) is written or the association has optional =
      // false; if neither is written, it is not mandatory.
      isMandatory = columnAnnotation?.text("nullable") == "false" || cardinality?.second?.text("optional") == "false"
      columnDefinition?.let { additionalProperties["columnDefinition"] = it }
    }

  private fun joinColumns(field: PsiField): List<PsiAnnotation> =
    field.persistence("JoinColumns")?.findDeclaredAttributeValue("value")
      ?.let { v -> (v as? PsiArrayInitializerMemberValue)?.initializers?.filterIsInstance<PsiAnnotation>() ?: listOfNotNull(v as? PsiAnnotation) }
    ?: listOfNotNull(field.persistence("JoinColumn"))

  companion object {
    @JvmStatic
    fun getInstance(psiMember: PsiMember): EntityAttributePsi = EntityAttributePsi(psiMember)
  }
}

/** The JPA annotation [name] (javax.persistence or jakarta.persistence) on the element, or null. */
internal fun PsiModifierListOwner.persistence(name: String): PsiAnnotation? =
  JavaeeClass.create("javax.persistence.$name").all().firstNotNullOfOrNull { getAnnotation(it) }

/** The constant value of the annotation's attribute as text, or null when it is not written. */
internal fun PsiAnnotation.text(attribute: String): String? = JamCommonUtil.computeConstant(findDeclaredAttributeValue(attribute))?.toString()

/** The simple name of the cardinality's annotation, such as ManyToOne. */
val EntityAttribute.Cardinality.annotationName: String
  get() = name.lowercase().split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) }
