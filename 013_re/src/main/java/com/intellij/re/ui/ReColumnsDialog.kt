/*
 * Shows a dialog where the user picks a database connection and table, then turns the chosen
 * columns into new attributes of an existing entity class. createCenterPanel builds the header
 * panel and the column tree table, then preselects a connection and a table. initTreeTable fills
 * the tree for a chosen table. doValidateAll checks the chosen columns. commit groups the selected
 * column nodes by their owning entity and writes them as attributes under a modal progress. The
 * header panel's selections are shared by all of these steps, and dbColumnsTable exists only after
 * createCenterPanel has run.
 */
package com.intellij.re.ui

import com.intellij.jpa.jpb.model.action.creation.entity.IdClassCreator
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.backend.ed.EntityWriter
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.jpa.jpb.model.orm.ep.OrmEntityWriter
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.jpa.model.AbstractJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.service.EntityAttributeContextResolver
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiClass
import com.intellij.re.JpaReverseEngineeringHelper
import com.intellij.re.msg.ReBundle
import com.intellij.re.ui.settings.ReverseEngineeringConfigurable
import com.intellij.ui.ToolbarDecorator
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import liquibase.structure.core.Relation

/**
 * ormEntity defaults to the entity the framework's searcher finds for the class and may be null.
 * In that case the PSI entity model is used instead, and new attributes go under the null key in
 * commit.
 */
open class ReColumnsDialog(
    project: Project,
    entityClass: PsiClass,
    private val ormFramework: OrmFramework = JpaOrmFramework,
    private val ormEntity: OrmEntity? = OrmSearcher.getForFramework(ormFramework).findEntityForClass(entityClass),
    private val dataStoreId: String? = null
) : HDialogWrapper(project) {
    /**
     * The non-null assertion makes construction fail with a NullPointerException if no writer is
     * registered for the framework.
     */
    private val ormEntityWriter: OrmEntityWriter = OrmEntityWriter.getForFramework(ormFramework)!!
    private val reverseEngineeringHelper: JpaReverseEngineeringHelper = JpaReverseEngineeringHelper.getInstance(project)
    internal val coroutineScope: CoroutineScope = reverseEngineeringHelper.childScope("ReColumnsDialog")
    private val ormMappingProvider: OrmMappingProvider = OrmMappingProvider.getForFramework(ormFramework)

    val entity: EntityPsi = EntityPsi.getInstance(entityClass)
    protected val selectTablePanel: ReColumnDialogHeaderPanel =
        ReColumnDialogHeaderPanel(project, ormFramework, null, true)
    private val relatedAttributeManager: ReRelatedAttributeManager = ReRelatedAttributeManager(project, entity)
    /**
     * Assigned only in createCenterPanel. Validation, commit, focus lookup and initTreeTable all
     * read it, so they must not run before the center panel exists.
     */
    internal lateinit var dbColumnsTable: DbColumnsTable

    init {
        title = JpaModelBundle.message("entity.attribute.from.db", ormFramework.naming.attributes)
        // DialogWrapper.init() builds the dialog content, which calls createCenterPanel. The title
        // is therefore set first, and every field above is initialised before the panel reads it.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val context = EntityAttributeContextResolver.getInstance(project)
            .createContext(null, null, ormFramework, null)

        val packageName = entity.packageName
        val psiClass = entity.psiClass
        dbColumnsTable = DbColumnsTable(
            project, packageName, psiClass, context
        )

        // Overridable hook. It runs before the listener is attached and before any connection or
        // table is selected here.
        initDbPropertiesAndTable()

        // The listener is attached before the connection and table selections below are made.
        selectTablePanel.setTableActionListener(ReColumnsDialogCreateCenterPanelClosure(this))
        selectTablePanel.dbConnectionsField.selectByDataSourceId(dataStoreId)
        initTableValue()

        val decoratorToolsPanel = ToolbarDecorator.createDecorator(dbColumnsTable)
            .disableAddAction()
            .disableUpDownActions()
            .disableRemoveAction()
            .createPanel()
        // Expands the columns node and then fits column widths to the rows it shows.
        dbColumnsTable.expandNode(dbColumnsTable.columnsNode)
        dbColumnsTable.updateColumnSizes()

        // Table-name resolution needs a read action, so it runs in the background. Its result may
        // replace the table chosen synchronously by initTableValue once it arrives.
        lazyInitPanel()
        return BorderLayoutPanel(10, 4).apply {
            addToTop(selectTablePanel)
            addToCenter(decoratorToolsPanel)
            preferredSize = Dimension(PREFERRED_WIDTH, 400)
        }
    }

    private fun lazyInitPanel() {
        // The elvis applies to the whole let result: the naming strategy's table name for
        // entity.table is used both when ormEntity is null and when the mapping provider returns
        // null for it.
        ReadAction.nonBlocking<String?> {
            ormEntity?.let {
                ormMappingProvider.getTableName(it)
            } ?: PhysicalNamingStrategy.getInstance(project).toTableName(entity.table)
        }.finishOnUiThread(ModalityState.any()) { tableName ->
            tableName?.let {
                selectTablePanel.selectTableByName(it)
            }
        }.submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * The base version only resets the header fields with null inputs. Subclasses can preload
     * their own values here.
     */
    protected open fun initDbPropertiesAndTable() {
        selectTablePanel.initFieldValues(null, null)
    }

    /**
     * If the entity declares a schema that the selected connection does not use, this switches to
     * a stored data source with the same parameter-free URL and that schema. Example: the
     * connection uses "public" and the entity uses "sales"; a store with an equal URL and schema
     * "sales" gets selected, and if there is none the selection stays.
     */
    protected open fun initTableValue() {
        selectTablePanel.selectedDbProperties?.let { dbProperties ->
            val entitySchema = entity.schema
            if (!entitySchema.isNullOrBlank() && dbProperties.currentSchema != entitySchema) {
                val selectedDbUrlWithoutParams = dbProperties.urlWithoutParams
                val toSelectDataStore =
                    DataSourceLoader.getInstance(project).customDataStores.filterIsInstance<AbstractRdbmsStore>()
                        .firstOrNull { dataStore ->
                            val dsDbProperties = dataStore.dbProperties
                            dsDbProperties.currentSchema == entitySchema && dsDbProperties.urlWithoutParams == selectedDbUrlWithoutParams
                        }
                if (toSelectDataStore != null) {
                    selectTablePanel.dbConnectionsField.selectByDataSourceId(toSelectDataStore.id)
                }
            }
        } ?: return
        // Plain JPA entities, or no ORM entity at all, use the table name stored on the PSI
        // entity. Other framework entities ask the mapping provider.
        val name = if (ormEntity == null || ormEntity is AbstractJpaOrmEntity) {
            entity.table
        } else {
            ormMappingProvider.getTableName(ormEntity)
        }
        if (!name.isNullOrBlank()) {
            selectTablePanel.selectTableByName(name)
        }
    }

    /**
     * Only the entity model is read inside a read action, falling back to the PSI entity when
     * there is no ORM entity or no model. Node creation runs in the caller's context, and only the
     * Swing update switches to the EDT.
     */
    internal suspend fun initTreeTable(table: Relation, dbType: DbType) {
        val reColumnsTreeHelper = ReColumnsTreeHelper.getInstance(project)

        val entityModel = readAction {
            ormEntity?.let { ormMappingProvider.getEntityModel(it) }
        } ?: entity

        val relations = selectTablePanel.dbSnapshotModel.relations

        val columnNodesStore = reColumnsTreeHelper.createDbColumnNodes(
            table, entityModel, ormEntity,
            dbType, relations, emptyList(), ormFramework
        )
        withContext(Dispatchers.EDT) {
            dbColumnsTable.initDbColumns(columnNodesStore)
        }

    }

    /**
     * Focus goes to the first control still missing input: the connection field, then the table
     * field, otherwise the column tree.
     */
    override fun getPreferredFocusedComponent(): JComponent? {
        return when {
            selectTablePanel.selectedDbProperties == null -> selectTablePanel.dbConnectionsField
            selectTablePanel.selectedTable == null -> selectTablePanel.tablesField
            else -> dbColumnsTable
        }
    }

    override fun doValidateAll(): List<ValidationInfo> {
        val result = super.doValidateAll().toMutableList()
        result += selectTablePanel.validateAll()

        val dbColumns = dbColumnsTable.dbColumns
        val existAttrNames = entity.allAttributes.map { it.name }.toMutableSet()
        val compositeIdAttributes = linkedSetOf<String>()
        for (dbColumn in dbColumns) {
            // Nodes directly under a DbColumnTreeNode are checked against the entity's existing
            // attribute names. All other nodes are checked against a separate set that starts
            // empty and is shared across the loop.
            val attrNames = if (dbColumn.parent is DbColumnTreeNode) existAttrNames else compositeIdAttributes
            result += reverseEngineeringHelper.validateDbColumnNode(dbColumn, attrNames)
        }

        return result
    }

    override fun commit() {
        val toCreateAttrsByEntity = processSelectedAttributes()
        val toCreateAttrs = toCreateAttrsByEntity.values.flatten()
        val entityClass = entity.psiClass
        val sourceLanguage = SourceLanguage.from(entityClass.language)
        val idClassFqn = getIdClassFqn()
        // The modal write work runs only when the application is an ApplicationEx. Settings are
        // saved either way.
        ApplicationManager.getApplication().let { application ->
            if (application is ApplicationEx) {
                val commandName = ReBundle.message("command.name.create.entity.attributes")
                runWithModalProgressBlocking(project, commandName) {
                    // For the JPA framework only, the helper first creates datatype objects. Then,
                    // if a column is mapped as IdClass, that class is created from the id
                    // attributes in its own write command.
                    if (ormFramework == JpaOrmFramework) {
                        val customDataStore = selectTablePanel.dbConnectionsField.selectedDataSource as? CustomDataStore
                        reverseEngineeringHelper.createNewDatatypeObjects(
                            toCreateAttrs, entityClass, customDataStore, relatedAttributeManager
                        )
                        if (idClassFqn != null) {
                            writeCommandAction(project, ReBundle.message("command.name.create.datatype.objects")) {
                                IdClassCreator.createForExistingClass(entityClass, idClassFqn, toCreateAttrs.filter { it.isId })
                            }
                        }
                    }

                    // The containing directory is read under a read action. The non-null
                    // assertions below fail if the file has no directory or the language has no
                    // SourceLanguage.
                    val directory = readAction {
                        entityClass.containingFile.containingDirectory
                    }

                    for ((_, newAttributes) in toCreateAttrsByEntity) {
                        if (newAttributes.isNotEmpty()) {
                            ormEntityWriter.createDatatypeObjects(newAttributes, emptyList(), directory!!, sourceLanguage!!)
                        }
                    }

                    writeCommandAction(project, commandName) {
                        val entityModel = ormEntity?.let { ormMappingProvider.getEntityModel(it) }
                            ?: entity.model

                        // Each key is the entity that owns the attributes. A null key or a dead
                        // PSI pointer falls back to the entity class itself, and empty groups are
                        // skipped.
                        for ((key, newAttributes) in toCreateAttrsByEntity) {
                            val sortedAttributes = newAttributes.sortedWith(ReColumnsDialogCommitInvokeSuspendLambdaLambdaInlinedSortedByClosure1x7x6x1())
                            if (sortedAttributes.isNotEmpty()) {
                                val element: PsiClass = key?.classPsiPointer?.element ?: entityClass
                                ormEntityWriter.addAttributes(entityModel!!, element, sortedAttributes)
                            }
                        }

                        if (ormFramework is JpaOrmFramework) {
                            // Runs on every JPA commit, including when idClassFqn is null because
                            // no column was mapped as IdClass.
                            EntityWriter.getInstance(entityClass).setIdClass(entityClass, idClassFqn)
                        }
                    }
                }
            }
        }
        selectTablePanel.saveSettings()
    }

    private fun processSelectedAttributes(): Map<OrmEntity?, List<EntityAttributeModel>> {
        // Only level-2 nodes of the tree are converted. The converted root attributes get the
        // entity's package as their default package.
        val dbColumns = dbColumnsTable.dbColumns.filter { it.level == 2 }

        val columnNodes = dbColumns.flatMap { dbColumnNode ->
            if (dbColumnNode.level == 2) {
                listOf(dbColumnNode)
            } else emptyList()
        }
        val rootAttributes =
            reverseEngineeringHelper.convertColumnNodesToAttributes(
                columnNodes,
                entity,
                selectTablePanel.selectedDbProperties?.type,
                selectTablePanel.migrateDefaultValuesField.isSelected
            ).also {
                reverseEngineeringHelper.setDefaultPackage(it, entity.packageName)
            }
        // The root attributes start under ormEntity's key. Embedded models from each node are
        // merged with putAll, so a later map replaces an earlier entry with the same key.
        val result = mutableMapOf<OrmEntity?, List<EntityAttributeModel>>(ormEntity to rootAttributes)
        for (dbColumnNode in dbColumns) {
            val map = reverseEngineeringHelper.createEmbeddedEntityAttributeModels(dbColumnNode)
            result.putAll(map)
        }
        // attributes under the null key are added to the entity class
        result[null] = if (ormEntity == null) rootAttributes else emptyList()
        return result
    }

    private fun getIdClassFqn(): String? {
        // Returns the Java type of the first node mapped as IdClass, or null when no node is.
        return dbColumnsTable.dbColumns.firstOrNull { it.attrMappingType == AttrMappingType.IdClass }?.javaType
    }

    override fun getConfigurableName(): String = ReverseEngineeringConfigurable.DISPLAY_NAME

    override fun getHelpId(): String? = JpaHelpConstants.PluginDoc.addingAttributesToExistingEntities

    /**
     * Key under which the platform remembers this dialog's size and position.
     */
    override fun getDimensionServiceKey(): String? = "ReColumnsDialog"

    companion object {
        /**
         * Width of the center panel. It is paired with a fixed preferred height of 400.
         */
        const val PREFERRED_WIDTH: Int = 1000
    }
}
