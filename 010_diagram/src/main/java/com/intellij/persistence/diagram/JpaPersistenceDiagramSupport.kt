/*
 * Answers the diagram's questions about one facet's units from the PersistenceMappingsModelHelper.
 * startDataModelUpdate caches that helper and finishDataModelUpdate clears it, so entity listing
 * and class lookups return nothing outside that window. Attributes are split into relationship,
 * embedded and remaining ones. Relationship and embedded attributes are labeled by the canonical
 * text of their target type. Targets, persistent superclasses and inverse sides are found by
 * comparing PSI classes against the cached objects. Edits go through the PSI: a new many-to-one
 * field for a drawn edge, and navigation to the selected attribute.
 */
package com.intellij.persistence.diagram

import com.intellij.java.ultimate.icons.JavaUltimateIcons
import com.intellij.jpa.model.common.persistence.mapping.AttributeType
import com.intellij.jpa.model.common.persistence.mapping.JpaAttributeType
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.text.StringUtil
import com.intellij.persistence.facet.PersistenceFacet
import com.intellij.persistence.model.PersistencePackage
import com.intellij.persistence.model.PersistentAttribute
import com.intellij.persistence.model.PersistentEmbeddable
import com.intellij.persistence.model.PersistentObject
import com.intellij.persistence.model.PersistentRelationshipAttribute
import com.intellij.persistence.model.PersistentSuperclass
import com.intellij.persistence.model.helpers.PersistenceMappingsModelHelper
import com.intellij.persistence.util.PersistenceCommonUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiField
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.util.PairProcessor
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon

/**
 * The ER diagram's view of a JPA facet's units: their entities, mapped superclasses and embeddables by class, relationship
 * attributes leading to the persistent object of their (element) type, embedded ones to their embeddable.
 */
class JpaPersistenceDiagramSupport(val facet: PersistenceFacet) : PersistenceDiagramSupport<PersistencePackage, PersistentObject, PersistentAttribute> {
  /**
   * State shared between calls. It is null outside the update window, and also when the facet has
   * no entity mappings for the unit.
   */
  private var mappings: PersistenceMappingsModelHelper? = null

  override fun startDataModelUpdate(unit: PersistencePackage) {
    // If getEntityMappings returns null, mappings stays null and the unit shows no entities.
    mappings = facet.getEntityMappings(unit)?.modelHelper
  }

  override fun finishDataModelUpdate() {
    mappings = null
  }

  /**
   * Ignores the unit: any PSI change in the project advances this tracker.
   */
  override fun getModificationTracker(unit: PersistencePackage): ModificationTracker = PsiManager.getInstance(facet.module.project).modificationTracker

  /**
   * Order is entities, then superclasses, then embeddables. Because find takes the first match, an
   * earlier list wins for a class that appears twice.
   */
  private fun objects(): List<PersistentObject> = mappings?.let { it.persistentEntities + it.persistentSuperclasses + it.persistentEmbeddables }.orEmpty()

  /**
   * Empty when the object's class does not resolve. This name also serves as the unique id.
   */
  private fun name(entity: PersistentObject): String = entity.clazz.value?.qualifiedName.orEmpty()

  override fun processEntities(processor: PairProcessor<PersistentObject, String>, withSuperclasses: Boolean, withEmbeddables: Boolean): Boolean {
    // Without mappings nothing is processed, and nothing was stopped, so the result is true.
    val helper = mappings ?: return true
    val all = helper.persistentEntities + (if (withSuperclasses) helper.persistentSuperclasses else emptyList()) +
              (if (withEmbeddables) helper.persistentEmbeddables else emptyList())
    // all() stops at the first false from the processor and returns false, as the interface
    // requires.
    return all.all { processor.process(it, name(it)) }
  }

  private fun isEmbedded(attribute: PersistentAttribute): Boolean =
    AttributeType.getAttributeType(attribute).let { it == JpaAttributeType.EMBEDDED || it == JpaAttributeType.EMBEDDED_ID }

  /**
   * Starts from the field type or getter return type, then applies
   * PersistenceCommonUtil.getTargetEntityType. Null when the attribute has neither a field nor a
   * method.
   */
  private fun targetType(attribute: PersistentAttribute): PsiType? = getAttributePsiType(attribute)?.let { PersistenceCommonUtil.getTargetEntityType(it) }

  /**
   * Filters the entity's attributes, then feeds them to the processor until it returns false.
   */
  private fun process(entity: PersistentObject, processor: PairProcessor<PersistentAttribute, String>, filter: (PersistentAttribute) -> Boolean,
                      name: (PersistentAttribute) -> String): Boolean =
    entity.objectModelHelper.attributes.filter(filter).all { processor.process(it, name(it)) }

  override fun processRelated(entity: PersistentObject, processor: PairProcessor<PersistentAttribute, String>): Boolean =
    process(entity, processor, { it is PersistentRelationshipAttribute }) { targetType(it)?.canonicalText.orEmpty() }

  override fun processEmbedded(entity: PersistentObject, processor: PairProcessor<PersistentAttribute, String>): Boolean =
    process(entity, processor, ::isEmbedded) { targetType(it)?.canonicalText.orEmpty() }

  override fun processAttributes(entity: PersistentObject, processor: PairProcessor<PersistentAttribute, String>): Boolean =
    process(entity, processor, { it !is PersistentRelationshipAttribute && !isEmbedded(it) }) { getAttributeName(it) }

  override fun processSuper(entity: PersistentObject, processor: PairProcessor<PersistentObject, String>): Boolean {
    // Walks the superClass chain until it reaches null, skipping classes that are not persistent
    // objects. For example, if C extends B extends A, B is plain and A is a mapped superclass,
    // processing C yields only A.
    for (superClass in generateSequence(entity.clazz.value?.superClass) { it.superClass }) {
      val superEntity = find(superClass) ?: continue
      if (!processor.process(superEntity, name(superEntity))) return false
    }
    return true
  }

  /**
   * Compares PSI classes against the cached objects, so this finds nothing outside the update
   * window.
   */
  private fun find(psiClass: PsiClass?): PersistentObject? = psiClass?.let { objects().firstOrNull { it.clazz.value == psiClass } }

  /**
   * Only class types resolve. A primitive or unresolved target type yields null.
   */
  override fun getAttributeTarget(attribute: PersistentAttribute): PersistentObject? = find((targetType(attribute) as? PsiClassType)?.resolve())

  /** The attribute of the target that [attribute]'s mappedBy names, or that names [attribute] in its mappedBy. */
  override fun getInverseSideAttribute(attribute: PersistentAttribute): PersistentAttribute? {
    // There are two modes. With mappedBy, the target attribute with that name is returned. Without
    // it, the target's relationship attribute is returned whose mappedBy names this attribute and
    // whose type resolves to this attribute's class. For example, Order.customer and
    // Customer.orders with mappedBy="customer" find each other.
    val target = getAttributeTarget(attribute) ?: return null
    // The class that declares the attribute's field or getter, or null for any other PSI element.
    val owner = (attribute.identifyingPsiElement as? PsiMember)?.containingClass
    val mappedBy = mappedBy(attribute)
    return target.objectModelHelper.attributes.filterIsInstance<PersistentRelationshipAttribute>().firstOrNull {
      if (mappedBy != null) getAttributeName(it) == mappedBy
      else mappedBy(it) == getAttributeName(attribute) && (targetType(it) as? PsiClassType)?.resolve() == owner
    }
  }

  /**
   * Takes the first annotation that declares mappedBy, with quotes trimmed. A constant reference
   * keeps its expression text.
   */
  private fun mappedBy(attribute: PersistentAttribute): String? = (attribute.identifyingPsiElement as? PsiMember)?.annotations
    ?.firstNotNullOfOrNull { it.findDeclaredAttributeValue("mappedBy") }?.text?.trim('"')

  override fun isIdAttribute(attribute: PersistentAttribute): Boolean = attribute.attributeModelHelper.isIdAttribute

  /**
   * Empty when the attribute has no name.
   */
  override fun getAttributeName(attribute: PersistentAttribute): String = attribute.name.value.orEmpty()

  /**
   * Empty when the attribute type cannot be determined.
   */
  override fun getAttributeTypeName(attribute: PersistentAttribute): String = AttributeType.getAttributeType(attribute)?.typeName.orEmpty()

  /**
   * A field gives its declared type and a getter gives its return type. Any other element gives
   * null.
   */
  override fun getAttributePsiType(attribute: PersistentAttribute): PsiType? = when (val member = attribute.identifyingPsiElement) {
    is PsiField -> member.type
    is PsiMethod -> member.returnType
    else -> null
  }

  override fun getAttributeIcon(attribute: PersistentAttribute, forceId: Boolean): Icon = when {
    // forceId is checked first, so it overrides the relationship icon.
    forceId || isIdAttribute(attribute) -> JavaUltimateIcons.Javaee.PersistenceId
    attribute is PersistentRelationshipAttribute -> JavaUltimateIcons.Javaee.PersistenceRelationship
    else -> JavaUltimateIcons.Javaee.PersistenceAttribute
  }

  override fun getAttributeMultiplicityLabel(attribute: PersistentAttribute, inverseAttribute: PersistentAttribute?, inverse: Boolean): String {
    // No label for attributes that are not relationships, or that have no relationship type.
    val type = (attribute as? PersistentRelationshipAttribute)?.attributeModelHelper?.relationshipType ?: return ""
    // isMany(inverse) picks the side being asked about, and many shows as "*".
    return if (type.isMany(inverse)) "*" else "1"
  }

  override fun getEntityIcon(entity: PersistentObject): Icon = when (entity) {
    is PersistentEmbeddable -> JavaUltimateIcons.Javaee.PersistenceEmbeddable
    is PersistentSuperclass -> JavaUltimateIcons.Javaee.PersistenceMappedSuperclass
    else -> JavaUltimateIcons.Javaee.PersistenceEntity
  }

  /**
   * The class's qualified name, the same as the name handed to processEntities.
   */
  override fun getUniqueId(entity: PersistentObject): String = name(entity)

  /** Adds a many-to-one field of [target]'s class, named after it, to [source]'s class. */
  override fun processCreateEdge(diagram: PersistenceDiagram<PersistencePackage, PersistentObject, PersistentAttribute>,
                                 source: PersistentObject, target: PersistentObject) {
    // If either class is unresolved, no field is added.
    val sourceClass = source.clazz.value ?: return
    val targetClass = target.clazz.value ?: return
    // The many-to-one annotation name, as fqn computes it for the source class.
    val annotation = JpaAttributeType.MANY_TO_ONE.annotation.fqn(sourceClass)
    // For example, a target com.shop.Customer yields "@<annotation> private com.shop.Customer
    // customer;".
    val field = JavaPsiFacade.getInstance(diagram.project).elementFactory
      .createFieldFromText("@$annotation private ${targetClass.qualifiedName} ${StringUtil.decapitalize(targetClass.name)};", sourceClass)
    // Only the insertion runs inside the write command; the field was built outside it.
    WriteCommandAction.runWriteCommandAction(diagram.project) { sourceClass.add(field) }
  }

  /** Opens the selected relation's attribute in the editor. */
  override fun processEditEdge(diagram: PersistenceDiagram<PersistencePackage, PersistentObject, PersistentAttribute>): Boolean {
    // Returns false when no attribute is selected or the selected one has no PSI element.
    val element = diagram.selectedAttribute?.identifyingPsiElement ?: return false
    PsiNavigateUtil.navigate(element)
    return true
  }

  override fun uiDataSnapshot(sink: DataSink, diagram: PersistenceDiagram<PersistencePackage, PersistentObject, PersistentAttribute>) {
    // The selected entity's class, or null when nothing is selected or the class does not resolve.
    sink[CommonDataKeys.PSI_ELEMENT] = diagram.selectedEntity?.clazz?.value
  }
}
