/*
 * A dialog with two text fields, folder and name, laid out in a two-by-two grid. The name field
 * starts with the next versioned name in the folder only if that folder already exists; a missing
 * folder gives V1__new_migration. Reading directory creates the typed folder unless it is the
 * selected one. showAndGet succeeds only when the dialog is accepted and both fields give values.
 */
package com.intellij.flyway.action

import com.intellij.flyway.FlywayCreator
import com.intellij.flyway.msg.FlywayResourceBundle
import com.intellij.ide.util.DirectoryUtil
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Asks for the folder and the name of a new versioned migration: the selected folder (else [dirPath]) and the next
 * version's name in it. It is confirmed only with both.
 */
class FlywayVersionedCreationDialog(project: Project, dirPath: String?, private val selectedDirectory: PsiDirectory?) : DialogWrapper(project) {
  private val psiManager = PsiManager.getInstance(project)
  private val directoryField = JTextField(selectedDirectory?.path ?: dirPath.orEmpty())
  /**
   * existingDirectory only looks the folder up, so building the dialog creates none; it reads
   * directoryField, which therefore has to be initialized first.
   */
  private val nameField = JTextField(FlywayCreator.nextVersionedName(existingDirectory(), "new_migration"))

  init {
    title = FlywayResourceBundle.message("flyway.new.versioned.migration")
    init()
  }

  val directory: PsiDirectory?
    get() = directoryField.text.trim().takeIf { it.isNotEmpty() }
      ?.let {
        // When the text is the selected folder's path, that folder is returned without a write
        // action.
        if (it == selectedDirectory?.path) selectedDirectory
        else runWriteAction { DirectoryUtil.mkdirs(psiManager, it) }
      }

  private fun existingDirectory(): PsiDirectory? = directoryField.text.trim().takeIf { it.isNotEmpty() }
    ?.let {
      if (it == selectedDirectory?.path) selectedDirectory
      else LocalFileSystem.getInstance().findFileByPath(it)?.let { file -> psiManager.findDirectory(file) }
    }

  /**
   * A trailing .sql is dropped, so "V2__x.sql" and "V2__x" give the same name.
   */
  val fileNameWithoutExt: String get() = nameField.text.trim().removeSuffix(".sql")

  override fun showAndGet(): Boolean = super.showAndGet() && directory != null && fileNameWithoutExt.isNotEmpty()

  override fun createCenterPanel(): JComponent = JPanel(GridLayout(2, 2)).apply {
    add(JLabel(FlywayResourceBundle.message("flyway.directory")))
    add(directoryField)
    add(JLabel(FlywayResourceBundle.message("flyway.file.name")))
    add(nameField)
  }
}
