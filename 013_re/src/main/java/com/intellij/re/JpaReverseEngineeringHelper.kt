/*
 * Turns database columns chosen for reverse engineering into JPA attribute models and generates
 * the source classes those attributes need. validateDbColumnNode checks the column tree for names,
 * types and duplicates. convertColumnNodesToAttributes maps the checked nodes to attributes,
 * setting name, cardinality, owning side, fetch type and datatype for each chosen mapping.
 * processAssociationAttributes links attributes to the final entity objects and resolves mappedBy,
 * and createNewDatatypeObjects writes the missing target entities, enum classes and embedded id
 * classes. Both id-class creators temporarily switch on serialVersionUID generation in the shared
 * project config and restore the previous value afterwards.
 */
package com.intellij.re

import com.intellij.jpa.jpb.model.action.creation.entity.EntityCreator
import com.intellij.jpa.jpb.model.action.creation.entity.IdClassCreator
import com.intellij.jpa.jpb.model.backend.ed.EntityWriter
import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.config.JpaPluginProjectConfig
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.core.util.DirectoryUtil
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.jpa.jpb.model.model.EmptyEnumModel
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.EnumType
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.reference.TemplateHelper
import com.intellij.jpa.jpb.model.util.HPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.xml.XmlFile
import com.intellij.re.ui.AttrMappingType
import com.intellij.re.ui.DbColumnTreeNode
import com.intellij.re.ui.ReRelatedAttributeManager
import com.intellij.re.ui.bulk.ExistEntityModel
import kotlinx.coroutines.CoroutineScope

/**
 * Project-level reverse-engineering helper for JPA entities, built on the shared
 * ReverseEngineeringHelper base.
 */
class JpaReverseEngineeringHelper(project: Project, coroutineScope: CoroutineScope) :
    ReverseEngineeringHelper(project, coroutineScope) {

    companion object {
        /**
         * The `as` cast throws ClassCastException if the registered helper for the project is some
         * other ReverseEngineeringHelper subclass.
         */
        fun getInstance(project: Project): JpaReverseEngineeringHelper = ReverseEngineeringHelper.getInstance(project) as JpaReverseEngineeringHelper
    }

    /**
     * Read once at construction; initFetchType consults it for the lazy to-one preference.
     */
    private val projectConfigState = JpaPluginProjectConfig.getInstance(project).state
    private val javaPsiFacade = JavaPsiFacade.getInstance(project)

    /**
     * An entity with idClassFqn gets its id class created and nothing else. Otherwise only an id
     * attribute whose type is an EntityModel (an embedded id) leads to creation, and that model
     * inherits the entity's package when it has none. With no id attribute, or a plain-typed id,
     * nothing is created.
     */
    suspend fun createEmbeddedIdEntityFromIdAttrIfNeed(entityModel: EntityModel, targetDirectory: PsiDirectory, generationLanguage: SourceLanguage, configXml: XmlFile? = null) {
        if (entityModel.idClassFqn != null) {
            createIdClassIfNeed(entityModel, targetDirectory, generationLanguage, configXml)
            return
        }
        val idType = entityModel.idAttributeOrNull?.type
        if (idType !is EntityModel) return

        if (idType.packageName == null) idType.packageName = entityModel.packageName
        createEmbeddedIdEntityIfNeed(idType, targetDirectory, generationLanguage, configXml)
    }

    private fun createEmbeddedIdEntityIfNeed(embeddedIdType: EntityModel, targetDirectory: PsiDirectory, generationLanguage: SourceLanguage, configXml: XmlFile? = null) {
        val state = JpaPluginProjectConfig.getInstance(project).state
        val prevSerialState = state.generateSerialVersionUID
        // Forced on so the generated id class gets a serialVersionUID; the finally block restores
        // the user's setting even if entity creation throws.
        state.generateSerialVersionUID = true
        try {
            EntityCreator.getInstance(project).create(configXml, embeddedIdType, targetDirectory, generationLanguage)
        } finally {
            state.generateSerialVersionUID = prevSerialState
        }
    }

    /**
     * Same save, force and restore of the serialVersionUID flag as the embedded-id path, but the
     * class is built by IdClassCreator from the entity model itself.
     */
    private suspend fun createIdClassIfNeed(entityModel: EntityModel, targetDirectory: PsiDirectory, generationLanguage: SourceLanguage, configXml: XmlFile? = null) {
        val state = JpaPluginProjectConfig.getInstance(project).state
        val prevSerialState = state.generateSerialVersionUID
        state.generateSerialVersionUID = true
        try {
            IdClassCreator.create(entityModel, targetDirectory, generationLanguage)
        } finally {
            state.generateSerialVersionUID = prevSerialState
        }
    }

    fun initFetchType(attribute: EntityAttributeModel) {
        val attrCardinality = attribute.cardinality
        // LAZY is set only for to-one cardinalities when the project option is on, and never for
        // the inverse side of a one-to-one. Example: MANY_TO_ONE with mappedBy set becomes LAZY;
        // ONE_TO_ONE with mappedBy set keeps its fetch type. In every other case fetchType is left
        // as it was.
        if (attrCardinality != null && !attrCardinality.isMany && projectConfigState.reUseLazyOnToOneAssociations && (attribute.mappedBy == null || attrCardinality != EntityAttribute.Cardinality.ONE_TO_ONE)) {
            attribute.fetchType = EntityAttribute.FetchType.LAZY
        }
    }

    /**
     * Each attribute is handled by its mapping type: an association to a not-yet-saved model
     * creates that entity, an association to an existing PSI entity adds the inverse attribute
     * into that class, an enum creates its class if missing, and an embedded id creates its
     * embeddable class.
     */
    suspend fun createNewDatatypeObjects(attributes: List<EntityAttributeModel>, entityClass: PsiClass, customDataStore: CustomDataStore?, relatedAttributeManager: ReRelatedAttributeManager) {
        val allScope = GlobalSearchScope.allScope(project)
        for (newAttr in attributes) {
            val attrType = newAttr.type
            val mappingType = newAttr.mappingType
            if (mappingType == EntityAttribute.MappingType.ASSOCIATION) {
                if (attrType is EntityModel) createAssociationDatatypeObjects(customDataStore, relatedAttributeManager, attrType, entityClass, newAttr)
                else if (attrType is EntityPsi) {
                    // createRelatedAttr may return null, in which case the target class is left
                    // unchanged; the write also happens only while the target PSI is still valid.
                    relatedAttributeManager.createRelatedAttr(newAttr)?.let { relatedAttr ->
                        if (attrType.isValid) {
                            // Shadows the parameter: from here entityClass is the association's
                            // target class, not the class that owns newAttr.
                            val entityClass = attrType.psiClass
                            EntityWriter.getInstance(entityClass).addAttribute(attrType.model, entityClass, relatedAttr, -1)
                        }
                    }
                }
            }
            if (mappingType == EntityAttribute.MappingType.ENUM) {
                if (attrType is EnumType) {
                    // findClass returns null when no class with that name exists anywhere in the
                    // project scope, and only then is the enum generated.
                    javaPsiFacade.findClass(attrType.fqn, allScope) ?: createEnumClass(entityClass, attrType)
                }
            }
            if (mappingType == EntityAttribute.MappingType.EMBEDDED && attrType is EntityModel && newAttr.isId) {
                // The embeddable class goes into its own package under the owning class's source
                // root.
                val entityDir = runReadAction { getDirectoryByPackageName(entityClass, attrType.packageName) }
                val sourceLanguage = SourceLanguage.from(entityClass.language)
                createEmbeddedIdEntityIfNeed(attrType, entityDir, sourceLanguage)
            }
        }
    }

    /**
     * Creates a missing association target entity. If an entity with the same qualified name is
     * already indexed, nothing happens. A blank schema is filled from the selected data store. The
     * target's id classes and the inverse attribute are prepared on the model before EntityCreator
     * runs, so the generated class already contains them.
     */
    private suspend fun createAssociationDatatypeObjects(
        selectedDataStore: CustomDataStore?, relatedAttributeManager: ReRelatedAttributeManager,
        attrType: EntityModel, entityClass: PsiClass, newAttr: EntityAttributeModel
    ) {
        val foundEntity = EntitySearch.getInstance(project).findByQualifiedName(attrType.fqn)
        if (foundEntity != null) return

        if (selectedDataStore != null && attrType.schema.isNullOrBlank()) {
            attrType.schema = selectedDataStore.customSchemaName
        }
        val entityDir = runReadAction { getDirectoryByPackageName(entityClass, attrType.packageName) }
        val sourceLanguage = SourceLanguage.from(entityClass.language)

        createEmbeddedIdEntityFromIdAttrIfNeed(attrType, entityDir, sourceLanguage)
        relatedAttributeManager.createRelatedAttr(newAttr)?.let { relatedAttr ->
            attrType.attributes.add(relatedAttr)
        }
        val result = EntityCreator.getInstance(project).create(null, attrType, entityDir, sourceLanguage)
        // If creation produced no class, the reminder comment below is skipped.
        val createdEntityClass = result?.entity?.classes?.firstOrNull() ?: return
        postCreationAssociationDatatypeObject(entityClass, createdEntityClass)
    }

    /**
     * When no TemplateHelper is available for the owning class, no enum class is written.
     */
    private fun createEnumClass(entityClass: PsiClass, enumType: EnumType) {
        val packageName = enumType.packageName
        val dir = getDirectoryByPackageName(entityClass, packageName)
        val sourceLanguage = SourceLanguage.from(entityClass.language)
        val templateHelper = TemplateHelper.getInstance(entityClass)
        templateHelper?.createEnumClass(dir, enumType, sourceLanguage)
    }

    /**
     * Appends a bundle-provided reminder comment to the end of the newly generated entity class;
     * skipped when no TemplateHelper exists.
     */
    private fun postCreationAssociationDatatypeObject(entityClass: PsiClass, createdEntityClass: PsiClass) {
        val templateHelper = TemplateHelper.getInstance(entityClass) ?: return
        val commentText = JpaModelBundle.message("todo.reverse.engineering")
        templateHelper.addCommentToEndOfClass(createdEntityClass, commentText)
    }

    /**
     * Returns the package directory under the owner's source root, creating missing folders inside
     * a write command. Without a source root it falls back to the owner's own directory and
     * packageName is ignored. The `!!` throws if the directory cannot be found or created.
     */
    private fun getDirectoryByPackageName(ownerClass: PsiClass, packageName: String): PsiDirectory {
        val sourceRoot = HPsiUtil.getSourceRoot(ownerClass) ?: return ownerClass.containingFile.containingDirectory
        return WriteCommandAction.runWriteCommandAction(project, Computable {
            DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName)
        })!!
    }

    /**
     * Converts tree nodes to attribute models by mutating each node's own attribute object and
     * returning those same instances. Disabled nodes, IdClass grouping nodes and children of
     * EmbeddedId nodes are left out.
     */
    fun convertColumnNodesToAttributes(
        dbColumnNodes: List<DbColumnTreeNode>, entity: Entity,
        dbType: DbType?, migrateDefaultValues: Boolean, createdAttributes: List<EntityAttribute> = emptyList()
    ): List<EntityAttributeModel> {
        val relatedAttributeManager = ReRelatedAttributeManager(project, entity)
        return dbColumnNodes.filter {
            it.isEnabled && it.attrMappingType != AttrMappingType.IdClass && (it.parent as? DbColumnTreeNode)?.attrMappingType != AttrMappingType.EmbeddedId
        }.mapNotNull { dbColumn ->
            // we won't create attribute with unchecked children, even if itself is checked
            if (!dbColumn.isCheckedWithChildren) return@mapNotNull null

            // Name is trimmed, so "  total " becomes "total"; a null attribute name stays null.
            val attribute = dbColumn.attribute
            attribute.name = dbColumn.attributeName?.trim()

            if (dbColumn.attrMappingType == AttrMappingType.Todo) {
                attribute.todoComment = true
                return@mapNotNull attribute
            }

            val javaType = dbColumn.javaType?.trim()
            val attrType = attribute.type
            // The simple class name comes from the typed Java type, so "com.shop.Order" gives
            // "Order"; the package is always taken from the owning entity, not from the typed
            // name.
            if (attrType is EntityModel && javaType != null) {
                attrType.className = ClassUtil.extractClassName(javaType)
                attrType.packageName = entity.packageName
            }

            val attrMappingType = dbColumn.attrMappingType
            if (attrMappingType != null) {
                // Cardinality and ownership are only set when the column's type is an entity.
                if (attrType is Entity) {
                    val joinColumns = attribute.additionalProperties["joinColumns"]
                    when (attrMappingType) {
                        AttrMappingType.OneToOne -> {
                            attribute.cardinality = EntityAttribute.Cardinality.ONE_TO_ONE
                            // A one-to-one without a "joinColumns" property is marked owner;
                            // collectionType is cleared because the side is single-valued.
                            attribute.owner = joinColumns == null
                            attribute.collectionType = null
                        }

                        AttrMappingType.ManyToOne -> {
                            // Many-to-one leaves the existing owner flag untouched.
                            attribute.cardinality = EntityAttribute.Cardinality.MANY_TO_ONE
                        }

                        AttrMappingType.OneToMany -> {
                            attribute.cardinality = EntityAttribute.Cardinality.ONE_TO_MANY
                            // One-to-many is always the inverse, non-owning side here.
                            attribute.owner = false
                        }

                        else -> {}
                    }

                    // The MapsId value is only initialised when the owning entity has a composite
                    // key type.
                    if ((attribute.isMapsId) && (entity.compKeyType != null)) {
                        relatedAttributeManager.initMapsIdValue(attribute)
                    }
                    relatedAttributeManager.processRelatedAttr(attribute, createdAttributes)
                    // Must run after cardinality and related-attribute processing, because
                    // initFetchType reads both cardinality and mappedBy.
                    initFetchType(attribute)
                }

                // attrType still holds the column's original type, so a string basic type gives
                // STRING storage and anything else gives ORDINAL; e.g. varchar gives STRING and
                // integer gives ORDINAL. With no Java type the attribute is left unchanged.
                if (attrMappingType == AttrMappingType.Enum) {
                    if (javaType != null) {
                        attribute.type = EmptyEnumModel(javaType)
                        attribute.mappingType = EntityAttribute.MappingType.ENUM
                        attribute.enumType = if (attrType is Datatypes.BasicDatatype && attrType.isString) EntityAttribute.EnumType.STRING
                        else EntityAttribute.EnumType.ORDINAL
                    }
                }

                // Basic and Collection columns become plain datatype attributes unless already
                // embedded. Cardinality and fetch type are cleared, the DB type defaults to
                // POSTGRES when unknown, and getBasicDatatype supplies both the type and an
                // optional converter.
                if ((attrMappingType == AttrMappingType.Basic || attrMappingType == AttrMappingType.Collection)) {
                    if (javaType != null && attribute.mappingType != EntityAttribute.MappingType.EMBEDDED) {
                        attribute.mappingType = EntityAttribute.MappingType.DATATYPE
                        attribute.cardinality = null
                        val type = dbType ?: DbType.POSTGRES
                        val reverseEngineeringGenerator = ReverseEngineeringGenerator(project, type)
                        val basicDatatype = reverseEngineeringGenerator.getBasicDatatype(javaType)
                        attribute.type = basicDatatype.first
                        attribute.converter = basicDatatype.second
                        attribute.fetchType = null
                        // Columns grouped under an IdClass node become id attributes of the entity
                        // itself.
                        if ((dbColumn.parent as? DbColumnTreeNode)?.attrMappingType == AttrMappingType.IdClass) {
                            attribute.isId = true
                        }
                    }
                }

                // A nested model's attributes are rebuilt recursively from its child nodes, with
                // that model as the owning entity and the same createdAttributes list.
                if (attrMappingType == AttrMappingType.Nested && attrType is EntityModel) {
                    val children = dbColumn.children().asSequence().filterIsInstance<DbColumnTreeNode>().toList()
                    attrType.attributes = convertColumnNodesToAttributes(children, attrType, dbType, migrateDefaultValues, createdAttributes)
                }
            }
            // Default values migrated from the database are dropped unless the caller asked to
            // keep them.
            if (!migrateDefaultValues) {
                attribute.defaultValue = null
            }
            attribute
        }
    }

    /**
     * Groups the checked children of an embedded node under the node's embedded ORM entity,
     * recursing into embedded children. A non-embedded node gives an empty map, and unchecked or
     * non-tree children are ignored.
     */
    fun createEmbeddedEntityAttributeModels(node: DbColumnTreeNode): Map<OrmEntity, List<EntityAttributeModel>> {
        if (!node.attribute.isEmbedded) return mapOf()
        val result = mutableMapOf<OrmEntity, List<EntityAttributeModel>>()

        for (childNode in node.children()) {
            if (childNode !is DbColumnTreeNode || !childNode.isCheckedWithChildren) continue
            if (childNode.attribute.isEmbedded && node.embeddedOrmEntity != null) {
                result.putAll(createEmbeddedEntityAttributeModels(childNode))
            }
            // Only enabled children are collected; the list created by computeIfAbsent is mutable,
            // which the cast relies on.
            if (childNode.isEnabled) {
                (result.computeIfAbsent(node.embeddedOrmEntity) { mutableListOf() } as MutableList<EntityAttributeModel>).add(childNode.attribute)
            }
        }
        return result
    }

    /**
     * Recursively gives every entity-model type that lacks a package the default one, descending
     * through nested model attributes; plain-typed attributes are skipped.
     */
    fun setDefaultPackage(attributes: List<EntityAttributeModel>, defaultPackage: String) {
        for (newAttr in attributes) {
            val entityModel = newAttr.type as? EntityModel ?: continue
            if (entityModel.packageName.isNullOrEmpty()) entityModel.packageName = defaultPackage

            setDefaultPackage(entityModel.attributes.filterIsInstance<EntityAttributeModel>(), defaultPackage)
        }
    }

    /**
     * Returns validation errors for one column and its children. existAttrNames is shared by
     * siblings and grows as names are accepted. Unchecked or disabled nodes and nodes without a
     * column name return no errors.
     */
    fun validateDbColumnNode(dbColumn: DbColumnTreeNode, existAttrNames: MutableSet<String?>): List<ValidationInfo> {
        if (!dbColumn.isChecked || !dbColumn.isEnabled) return emptyList()
        val columnName = dbColumn.name ?: return emptyList()

        val result = mutableListOf<ValidationInfo>()

        val attributeName = dbColumn.attributeName?.trim()
        // A blank or null name fails the first check; a null name is reported as empty.
        if (attributeName.isNullOrBlank() || !isCorrectIdentifier(project, attributeName)) {
            result.add(ValidationInfo(JpaModelBundle.message("invalid.attribute.name", columnName, attributeName.orEmpty())))
        }

        val javaType = dbColumn.javaType?.trim()
        if ((dbColumn.attrMappingType != AttrMappingType.Todo) && javaType.isNullOrBlank()) {
            result.add(ValidationInfo(JpaModelBundle.message("java.type.is.empty", columnName)))
        }

        // An IdClass node's children are checked against the parent's name set, since they become
        // attributes of the same entity, and the grouping node's own name is not registered.
        if (dbColumn.attrMappingType == AttrMappingType.IdClass) {
            dbColumn.children().forEach { if (it is DbColumnTreeNode) result.addAll(validateDbColumnNode(it, existAttrNames)) }
        } else {
            // A second node with the same trimmed name, or a second null name, is reported as a
            // duplicate.
            if (!existAttrNames.add(attributeName)) result.add(ValidationInfo(JpaModelBundle.message("duplicate.attribute.name", attributeName)))
        }
        // Nested and EmbeddedId children get a fresh name set because they live in a separate
        // class.
        if (dbColumn.attrMappingType == AttrMappingType.Nested || dbColumn.attrMappingType == AttrMappingType.EmbeddedId) {
            val childNodeNames = mutableSetOf<String?>()
            dbColumn.children().forEach { if (it is DbColumnTreeNode) result.addAll(validateDbColumnNode(it, childNodeNames)) }
        }
        return result
    }

    /**
     * First each new entity's attributes are paired with their related attributes. Then every
     * attribute pointing at a model of a new entity is switched to that entity instance. Finally
     * each mappedBy is resolved against new entities, existing entities and their pending new
     * attributes.
     */
    fun processAssociationAttributes(
        newAttributeModels: List<EntityAttributeModel>, newEntities: List<Entity>, existEntities: List<ExistEntityModel>
    ) {
        newEntities.forEach { newModel ->
            val reRelatedAttributeManager = ReRelatedAttributeManager(project, newModel)
            newModel.attributes.forEach { attr ->
                if (attr is EntityAttributeModel) reRelatedAttributeManager.processRelatedAttr(attr, newAttributeModels)
            }
        }

        newAttributeModels.forEach { attribute ->
            val type = attribute.type
            if (type is EntityModel) {
                val newEntity = newEntities.firstOrNull { it.fqn == type.fqn }
                if (newEntity != null) attribute.type = newEntity
            }

            val mappedBy = attribute.mappedBy ?: return@forEach
            // Reads the type after the switch above, so the lookup uses the new entity's qualified
            // name.
            val mappedByEntityFqn = attribute.type.fqn

            val mappedByAttribute =
                newEntities.firstOrNull { it.fqn == mappedByEntityFqn }?.getAttribute(mappedBy)
                    ?: existEntities.firstOrNull { it.entity.fqn == mappedByEntityFqn }?.let {
                        it.entity.getAttribute(mappedBy) ?: it.newAttrs.values.flatten().find { attr -> attr.name == mappedBy }
                    }

            // When the mappedBy target cannot be found, the attribute becomes the owning side and
            // its join columns are copied as name to referenced column, in their original order.
            if (mappedByAttribute == null) {
                attribute.mappedBy = null
                attribute.owner = true
                val joinColumns = attribute.additionalProperties["joinColumns"]
                if (joinColumns is ReverseEngineeringGenerator.JoinColumnsHolder) {
                    attribute.joinColumns = joinColumns.joinColumns.associateTo(LinkedHashMap()) { it.name to it.referencedColumnName }
                }
            }
        }
    }
}
