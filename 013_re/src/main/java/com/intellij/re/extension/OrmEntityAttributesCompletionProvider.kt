/*
 * Suggests database-backed attributes that an ORM entity class does not map yet and writes the
 * chosen one into the class. The provider finds the class around the caret, checks that the entity
 * has a framework writer and an associated relational data store, and hands the work to a variants
 * calculator. The calculator reads a virtual model of the database built for the entity's table.
 * It offers three kinds of item: unmapped own columns, plain-value columns behind associations,
 * and incoming references from other tables. Each item is a lookup element whose insert handler
 * asks the framework's entity writer to add the attribute inside a write command.
 */
package com.intellij.re.extension

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.orm.ep.OrmEntityWriter
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.psibuilder.common.PsiMemberInsertionPlace
import com.intellij.jpa.jpb.model.util.HPsiUtil
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.jpa.jpb.model.util.getContainingStaticClass
import com.intellij.jpa.jpb.model.util.annotation.JoinTable
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.re.JpaReverseEngineeringHelper
import com.intellij.re.ReVirtualEntitiesModelHolder
import com.intellij.re.ReverseEngineeringGenerator
import com.intellij.re.ReverseEngineeringHelper
import com.intellij.re.msg.ReBundle
import com.intellij.re.ui.ReRelatedAttributeManager
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.toUElement

/** Offers the columns of an entity's table that the entity does not map yet, where the caret is in the entity's class body. */
class OrmEntityAttributesCompletionContributor : CompletionContributor() {
  /**
   * Registers for every element in basic completion; all filtering happens inside the provider, so
   * this runs on each completion request.
   */
  init {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), OrmEntityAttributesCompletionProvider())
  }
}

private class OrmEntityAttributesCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(
    parameters: CompletionParameters,
    context: ProcessingContext,
    result: CompletionResultSet
  ) {
    // Off by default: outside unit tests the registry key must be switched on, or nothing is
    // offered.
    if (!ApplicationManager.getApplication().isUnitTestMode && !Registry.`is`("reverse.engineering.completions.enabled", false)) return

    val position: PsiElement = parameters.position
    val (psiClass, isInConstructor) = psiClassAndPosition(position) ?: return
    val originalPosition: PsiElement? = parameters.originalPosition
    // When the caret sits in whitespace, that whitespace is the anchor; otherwise the parent of
    // the typed token, such as the identifier or reference being written, is the one to be
    // replaced.
    val elementToReplace: PsiElement? = if (originalPosition is PsiWhiteSpace) originalPosition else originalPosition?.parent

    val variants = getColumnVariants(psiClass, isInConstructor, elementToReplace)

    if (variants.isNotEmpty()) {
      result.addAllElements(variants)
    }
  }

  /** @return psiClass and boolean flag, showing that position is directly in constructor parameters */
  private fun psiClassAndPosition(psiElement: PsiElement): Pair<PsiClass, Boolean>? {
    // Walks up the tree until the nearest ancestor maps to a UAST element. A class yields that
    // class; annotations, parameters and other declarations yield null, so no completion is
    // offered inside members or annotations.
    val parent = psiElement.parent ?: return null
    return when (val uElement = parent.toUElement()) {
      is UAnnotation -> null
      is UClass -> {
        uElement.javaPsi to false
      }
      is UParameter -> {
        val isConstructor = (uElement.uastParent as? UMethod)?.isConstructor ?: false
        null
      }
      is UDeclaration -> null
      else -> psiClassAndPosition(parent)
    }
  }

  /**
   * Each early return also guards later steps: the insert handler dereferences the framework
   * writer with !!, so entities whose framework has no writer must never produce items.
   */
  private fun getColumnVariants(psiClass: PsiClass, isInConstructor: Boolean, elementToReplace: PsiElement?): List<LookupElement> {
    val ormEntity = OrmUtil.getOrmEntityForPsiClass(psiClass) ?: return emptyList()
    if (isInConstructor && !ormEntity.ormFramework.mappingFeatures.attributesInConstructorPossible) return emptyList()
    if (OrmEntityWriter.getForFramework(ormEntity.ormFramework) == null) return emptyList()

    val rdbmsStore = OrmUtil.getAssociatedDataStore(ormEntity) ?: return emptyList()
    val project = psiClass.project
    return VariantsCalculator(project, rdbmsStore, ormEntity, elementToReplace).getVariants()
  }

  /**
   * All fields are computed at construction. The text field is the trimmed prefix being typed, and
   * an empty prefix matches every attribute. A null table name leaves both the model and the
   * relation null.
   */
  private class VariantsCalculator(val project: Project, dataStore: AbstractRdbmsStore, val ormEntity: OrmEntity, val elementToReplace: PsiElement?) {
    val allEntitiesModel: ReVirtualEntitiesModelHolder.ReVirtualEntitiesModel =
      ReVirtualEntitiesModelHolder.getEntityModels(project, dataStore, ormEntity.ormFramework)
    val text = elementToReplace?.text?.trim() ?: ""
    val ormMappingProvider = OrmMappingProvider.getForFramework(ormEntity.ormFramework)
    val tableName = ormMappingProvider.getTableName(ormEntity)
    val newEntityModel: EntityModel? = tableName?.let { allEntitiesModel.getEntityForTableName(it) }
    val relation = tableName?.let { allEntitiesModel.getRelationForTableName(it) }

    fun getVariants(): List<LookupElement> {
      // The !! uses further down rely on this check having passed.
      if (newEntityModel == null || relation == null) return emptyList()

      return getOwnAttributeVariants() + getIncomingAttributeVariants()
    }

    private fun getOwnAttributeVariants(): List<LookupElement> {
      // Prefers the entity model of the mapped class and falls back to the virtual table model
      // when the class has none.
      val realEntity = ormMappingProvider.getEntityModel(ormEntity) ?: newEntityModel!!

      val result = mutableListOf<LookupElement>()

      for (attribute in newEntityModel!!.attributes) {
        if (attribute !is EntityAttributeModel) continue

        val name = attribute.name
        // Plain case-sensitive prefix match, so typing "cu" keeps "customer" but drops "Customer".
        if (!name.startsWith(text)) continue

        val column = attribute.column
        if (column != null) {
          // A column already mapped by some attribute of the entity is not offered again. For
          // associations, a single mapped join column is enough to hide the whole attribute.
          if (ormMappingProvider.findOrmAttributeForColumn(ormEntity, column) != null) continue
        }
        else {
          val joinColumns = attribute.joinColumns
          if (!joinColumns.isNullOrEmpty()) {
            // if any of joining columns exists in viable attributes -> ignore
            if (joinColumns.keys.any { jColumn -> ormMappingProvider.findOrmAttributeForColumn(ormEntity, jColumn) != null }) continue
          }
        }

        var newAttribute: EntityAttributeModel = attribute
        val entityModel = attribute.type as? EntityModel
        // When an existing mapped entity owns the target table, it becomes the attribute type, so
        // the generated attribute refers to that class rather than to a virtual model.
        if (entityModel != null) {
          val realTypeEntity = findRealEntity(project, entityModel, ormEntity.ormFramework)
          if (realTypeEntity != null) {
            newAttribute = EntityAttributeModel(attribute)
            newAttribute.type = realTypeEntity
          }
        }
        // A one-to-one found on this entity's own table holds the foreign key here, so it is
        // marked as the owning side.
        if (newAttribute.cardinality ==  EntityAttribute.Cardinality.ONE_TO_ONE) {
          newAttribute.owner = true
        }
        val element = AddAttributeToEntityLookupElement(newAttribute, ormEntity, realEntity, elementToReplace, text.isEmpty())
        result.add(element)
        // Alongside an association, also offers its foreign key columns as plain-value attributes.
        val primitiveReferenceColumns = getPrimitiveReferenceColumns(newAttribute, realEntity)
        result.addAll(primitiveReferenceColumns)
      }

      return result
    }

    private fun getIncomingAttributeVariants(): List<LookupElement> {
      val reGenerator = ReverseEngineeringGenerator(project, allEntitiesModel.dbType, ormEntity.ormFramework)
      // Incoming attributes come from relations in other tables that point at this table. Any
      // whose type already appears as an attribute type of the entity is dropped.
      val incomingAttributes = reGenerator.createIncomingRefAttributes(relation!!, newEntityModel!! as Entity, allEntitiesModel.dbSnapshotModel.relations)
        .filter { attr -> ormEntity.attributes.none { it.typeFqn.inner.externalFullName == attr.type.fqn } }
      if (incomingAttributes.isEmpty()) return emptyList()

      val entityModel = ormMappingProvider.getEntityModel(ormEntity) ?: newEntityModel as Entity
      val relatedAttributeManager = ReRelatedAttributeManager(project, entityModel)
      val text = elementToReplace?.text?.trim() ?: ""

      val incomingRefVariants = incomingAttributes.mapNotNull { attribute ->
        if (!attribute.name.startsWith(text)) return@mapNotNull null

        val newAttr = EntityAttributeModel(attribute)
        val typeEntityModel = attribute.type as? EntityModel

        if (typeEntityModel != null) {
          val realTypeEntity = findRealEntity(project, typeEntityModel, ormEntity.ormFramework)
          if (realTypeEntity != null) {
            newAttr.type = realTypeEntity
          }
        }
        // After the related attribute manager processes it, a one-to-one still lacking mappedBy
        // cannot be written as the inverse side, so it is not offered.
        relatedAttributeManager.processRelatedAttr(newAttr)
        if (newAttr.cardinality ==  EntityAttribute.Cardinality.ONE_TO_ONE && newAttr.mappedBy == null) return@mapNotNull null

        AddAttributeToEntityLookupElement(newAttr, ormEntity, entityModel, elementToReplace, text.isEmpty())
      }
      return incomingRefVariants
    }

    /**
     * Yields one plain-value attribute per foreign key column of an association whose target is a
     * resolved entity with id attributes.
     */
    private fun getPrimitiveReferenceColumns(attributeModel: EntityAttributeModel, realEntity: Entity): List<LookupElement> {
      if (attributeModel.mappingType != EntityAttribute.MappingType.ASSOCIATION) return emptyList()
      val type = attributeModel.type
      if (type !is Entity) return emptyList()

      val targetIdAttributes = type.idAttributes
      if (targetIdAttributes.isEmpty()) return emptyList()

      // With join columns, each key column is matched to the target id attribute whose column
      // equals the referenced column, e.g. {owner_id -> id} with a target id on "id" yields one
      // pair.
      val columnsToIds = if (attributeModel.joinColumns.isNotEmpty()) {
        val joinColumns = attributeModel.joinColumns
        joinColumns.mapValues {(_, jColumn) ->
          targetIdAttributes.find { targetIdAttribute -> targetIdAttribute.column == jColumn } ?: return emptyList()
        }
      } else {
        val column = attributeModel.column
        if (column == null || column.isEmpty()) return emptyList()
        // Without join columns, only a single named column pointing at a single-column id is
        // handled; composite ids give nothing.
        if (targetIdAttributes.size != 1) return emptyList()
        mapOf(column to targetIdAttributes.first())
      }

      val reverseEngineeringHelper = JpaReverseEngineeringHelper.getInstance(project)
      return columnsToIds.map { (column, targetIdAttribute) ->
        val newAttr = EntityAttributeModel(targetIdAttribute).apply {
          this.isId = false
          this.isReadOnly = false
          this.name = reverseEngineeringHelper.generateJavaIdentifier(column, ReverseEngineeringHelper.IdentifierType.FIELD, ormEntity.ormFramework)
          this.column = column
          this.columnPhysical = column
          this.mappingType = EntityAttribute.MappingType.DATATYPE
          this.isMandatory = attributeModel.isMandatory
        }
        AddAttributeToEntityLookupElement(newAttr, ormEntity, realEntity, elementToReplace, text.isEmpty())
      }
    }

    /**
     * Returns null unless some mapped entity in the project uses the model's table.
     */
    private fun findRealEntity(project: Project, entityModel: EntityModel, ormFramework: OrmFramework): Entity? {
      val ormSearcher = OrmSearcher.getForFramework(ormFramework)
      val entity = ormSearcher.findEntityByTableName(project, entityModel.table) ?: return null
      return OrmMappingProvider.getForFramework(entity.ormFramework).getEntityModel(entity)
    }
  }

  /**
   * One completion item; it carries everything the insert handler needs, because insertion happens
   * after the calculator is gone.
   */
  private class AddAttributeToEntityLookupElement(
    val attributeModel: EntityAttributeModel,
    val ormEntity: OrmEntity,
    val entityModel: Entity,
    val elementToReplace: PsiElement?,
    val isEmptyText: Boolean
  ): LookupElement() {
    override fun getLookupString(): String = attributeModel.name

    override fun renderElement(presentation: LookupElementPresentation) {
      super.renderElement(presentation)

      presentation.itemText = attributeModel.name
      presentation.tailText = " " + attributeModel.type.className
      presentation.icon = OrmUtil.getOrmAttributeIcon(CustomJpaOrmEntityAttribute(attributeModel))
      // The right-hand text names the source, e.g. "from orders.customer_id" for table orders and
      // column customer_id.
      presentation.typeText = getFromText()
    }

    override fun handleInsert(context: InsertionContext) {

      val elementToReplace = elementToReplace
      // A nested static class around the anchor takes priority over the entity class. If neither
      // is found, selecting the item inserts nothing.
      val containingStaticClass = if (elementToReplace != null) getContainingStaticClass(elementToReplace) else null
      val entity = containingStaticClass ?: ormEntity.classPsiPointer?.element ?: return

      val ormWriter = OrmEntityWriter.getForFramework(ormEntity.ormFramework)!!

      WriteCommandAction.writeCommandAction(entity.project).withName(ReBundle.message("command.name.create.entity.attributes")).run {
        // In whitespace the platform has already typed the lookup string before the caret. The
        // handler looks one or two siblings back for an element whose text equals the name; for
        // Java it takes that element's first child when it has one.
        var res = if (elementToReplace is PsiWhiteSpace) {
          val element = HPsiUtil.getElementAtOffset(context.file, context.editor)
          val prevSibling = element?.prevSibling
          var res: PsiElement? = if (prevSibling?.text == attributeModel.name) prevSibling else null
          res = res ?: prevSibling?.prevSibling?.let { if (it.text == attributeModel.name) it else null }
          if (entity.language == JavaLanguage.INSTANCE) res?.firstChild ?: res else res
        }
        else elementToReplace

        val insertionPlace = PsiMemberInsertionPlace(context.startOffset, res)

        // A non-physical class is resolved again by its qualified name, so the attribute is
        // written into the project's class; the class itself is the last fallback.
        val psiClass: PsiClass? = if (entity.isPhysical) entity else null
        val psiClassToModify = (psiClass ?: Fqn.ofClass(entity as PsiClass)?.toPsiClass(entity.getProject()) ?: entity)

        ormWriter.addAttributes(entityModel, psiClassToModify as PsiClass, listOf(attributeModel), insertionPlace)
      }
    }

    /**
     * Never inserted automatically, even when it is the only suggestion, because insertion
     * rewrites the class.
     */
    override fun getAutoCompletionPolicy(): AutoCompletionPolicy = AutoCompletionPolicy.NEVER_AUTOCOMPLETE

    private fun getFromText(): String {
      // Checks column first, then mappedBy, then join table; an attribute with none of them shows
      // no source text.
      return if (attributeModel.column != null) "from ${entityModel.table}.${attributeModel.column}"
      else if (attributeModel.mappedBy != null) "mappedBy ${(attributeModel.type as Entity).className}.${attributeModel.mappedBy}"
      else if (attributeModel.joinTable != JoinTable.NULL_ANNOTATION) "from ${attributeModel.joinTable.name}"
      else ""
    }
  }
}
