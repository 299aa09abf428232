package com.intellij.flyway.action

import com.intellij.flyway.FlywayCreator
import com.intellij.flyway.FlywayHelper
import com.intellij.ide.util.DirectoryUtil
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.liquibase.common.gui.ChangeLogModel
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The preview of a diff as Flyway migrations: a node for each changelog, named by the migration file it goes to, holding
 * its changes. The migrations go to [directory] (the chosen folder, else the project's migration folder), written for
 * [dbProperties], or for [assignedDbProperties] (the open console's database) when given.
 */
class FlywayChangeLogTreeBuilder(project: Project, val persistenceUnitName: String?, directory: PsiDirectory?,
                                 private val changeLogFileName: String?, val dbProperties: DbProperties,
                                 val assignedDbProperties: DbProperties?) {
  /**
   * Without a chosen directory, the migration folder is created on disk when this is constructed.
   * The value is null when the project has no resource root.
   */
  val directory: PsiDirectory? = directory
    ?: FlywayHelper.getInstance(project).generateChangelogDirPath(null)?.let { runWriteAction { DirectoryUtil.mkdirs(PsiManager.getInstance(project), it) } }

  /** The file of the changelog [name]: that name, else the chosen file's, else the next versioned migration's. */
  fun fileName(name: String?): String = name ?: changeLogFileName ?: (FlywayCreator.nextVersionedName(directory, "diff") + ".sql")

  /**
   * A map holds at most one null name, so at most one changelog takes the chosen or next versioned
   * file name.
   */
  fun buildTree(changeLogs: Map<String?, XmlTag>): DefaultMutableTreeNode = DefaultMutableTreeNode().apply {
    for ((name, changeLog) in changeLogs) {
      add(DefaultMutableTreeNode(ChangeLogModel(fileName(name))).apply {
        // The nodes are the changes inside every changeSet, flattened; the changeSet tags
        // themselves get no node.
        changeLog.findSubTags("changeSet").flatMap { it.subTags.asList() }.forEach { add(DefaultMutableTreeNode(it)) }
      })
    }
  }
}
