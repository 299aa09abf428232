/*
 * Previews a set of Liquibase changelogs, keyed by name, as a tree, and turns each changelog into
 * SQL for the database the builder's properties describe. The builder supplies the tree, the data
 * source properties, the target directory and each migration's file name. When saving, each
 * changelog's change sets are rebuilt as Liquibase changes, and their SQL is generated against an
 * offline database connection. The text then goes either to the caret of the selected editor or
 * into a new migration file, which is opened.
 */
package com.intellij.flyway.ui

import com.intellij.flyway.FlywayCreator
import com.intellij.flyway.action.FlywayChangeLogTreeBuilder
import com.intellij.flyway.msg.FlywayResourceBundle
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.liquibase.common.gui.DefaultChangeLogTreeCellRender
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PsiNavigateUtil
import liquibase.change.ChangeFactory
import liquibase.database.Database
import liquibase.database.DatabaseFactory
import liquibase.database.OfflineConnection
import liquibase.parser.core.ParsedNode
import liquibase.resource.ClassLoaderResourceAccessor
import liquibase.sqlgenerator.SqlGeneratorFactory
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTree

/**
 * Shows the changes of a diff as the Flyway migrations they become, and saves them as SQL: each changelog into a new
 * versioned migration, or, [toSelectedEditor], into the selected editor at its caret.
 */
class FlywayDiffPreviewDialog(private val project: Project, private val changeLogs: Map<String?, XmlTag>, persistenceUnitName: String?,
                              private val renderer: DefaultChangeLogTreeCellRender, private val builder: FlywayChangeLogTreeBuilder,
                              groupId: String, private val toSelectedEditor: Boolean) : DialogWrapper(project) {
  init {
    title = FlywayResourceBundle.message("flyway.diff.preview", persistenceUnitName.orEmpty())
    // DialogWrapper's init() builds the content through createCenterPanel, so the builder and
    // renderer must already be assigned, and the title is set before it.
    init()
  }

  override fun createCenterPanel(): JComponent =
    JScrollPane(JTree(builder.buildTree(changeLogs)).apply {
      isRootVisible = false
      cellRenderer = renderer
    })

  fun saveToFlywayMigrations() {
    // Properties the user assigned take precedence over the builder's own, and the same properties
    // serve every changelog.
    val dbProperties = builder.assignedDbProperties ?: builder.dbProperties
    for ((name, changeLog) in changeLogs) {
      val sql = toSql(changeLog, dbProperties)
      if (toSelectedEditor) {
        // With no text editor selected, this changelog is skipped and nothing is written for it.
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: continue
        // Moving the caret to the end of the inserted text makes the next changelog's SQL follow
        // the previous one.
        WriteCommandAction.runWriteCommandAction(project) {
          val offset = editor.caretModel.offset
          editor.document.insertString(offset, sql)
          editor.caretModel.moveToOffset(offset + sql.length)
        }
        continue
      }
      // With no target directory, this changelog is skipped.
      val directory = builder.directory ?: continue
      // The name is passed without its .sql suffix, e.g. V1__diff.sql becomes V1__diff; a created
      // file is opened, and a null result opens nothing.
      FlywayCreator.getInstance(project).createMigrationFile(directory, builder.fileName(name).removeSuffix(".sql"), sql)
        ?.let { PsiNavigateUtil.navigate(it) }
    }
  }

  /** The SQL of the changes of [changeLog] for the database of [dbProperties], each statement with its delimiter. */
  private fun toSql(changeLog: XmlTag, dbProperties: DbProperties): String {
    val accessor = ClassLoaderResourceAccessor(javaClass.classLoader)
    // No live database is contacted: a URL such as offline:postgresql, built from the short name
    // of a jdbc:postgresql URL, lets Liquibase pick the matching database implementation.
    val database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(OfflineConnection("offline:" + shortName(dbProperties.url), accessor))
    dbProperties.currentSchema?.let { database.defaultSchemaName = it }
    // Each child tag of each changeSet is one change; the statements of all changes are kept in
    // document order, one per line, with a final newline.
    return changeLog.findSubTags("changeSet").flatMap { it.subTags.asList() }.flatMap { tag ->
      val change = ChangeFactory.getInstance().create(tag.name) ?: throw IllegalArgumentException("Unknown change: ${tag.name}")
      change.load(parsedNode(tag), accessor)
      SqlGeneratorFactory.getInstance().generateSql(change, database).map { it.toSql() + it.endDelimiter }
    }.joinToString("\n", postfix = "\n")
  }

  /**
   * Rebuilds the XML tag as a Liquibase parse tree: attributes become value children and sub-tags
   * become nested nodes, recursively, so change.load can read it.
   */
  private fun parsedNode(tag: XmlTag): ParsedNode = ParsedNode(null, tag.name).apply {
    tag.attributes.forEach { addChild(null, it.name, it.value) }
    tag.subTags.forEach { addChild(parsedNode(it)) }
  }

  /** Liquibase's name of the database of [url]: the one named by its JDBC subprotocol, else the first that takes the URL. */
  private fun shortName(url: String): String {
    val databases: List<Database> = DatabaseFactory.getInstance().implementedDatabases
    val protocol = url.removePrefix("jdbc:").substringBefore(':')
    return (databases.firstOrNull { it.shortName == protocol } ?: databases.firstOrNull { it.getDefaultDriver(url) != null }
            ?: throw IllegalArgumentException("Unknown database: $url")).shortName
  }
}
