/*
 * Asks which database type and Java type to use for one SQL column type, and exposes the choice
 * through the dbType and javaType properties. The Java type text is parsed in the context of the
 * entity class, and validation reports an error while that text cannot be parsed.
 */
package com.intellij.re.ui

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.re.msg.ReBundle
import com.intellij.util.IncorrectOperationException
import java.awt.GridLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Asks the Java type of columns of [sqlType] in the entity [entityClass]: the database system (that of the entity's data
 * store first chosen) and the Java type (String at first).
 */
class ColumnMappingJavaTypeDialog(private val entityClass: PsiClass, sqlType: String) : com.intellij.openapi.ui.DialogWrapper(entityClass.project) {
  private val dbTypeField = JComboBox(DbType.entries.toTypedArray())
  private val javaTypeField = JTextField("java.lang.String")

  val dbType: DbType get() = dbTypeField.selectedItem as DbType

  val javaType: PsiType get() = JavaPsiFacade.getInstance(entityClass.project).elementFactory.createTypeFromText(javaTypeField.text.trim(), entityClass)

  init {
    title = ReBundle.message("column.mapping.title") + ": $sqlType"
    // The first database type shown is that of the data store linked to this class's ORM entity.
    // With no entity, no store or no properties, it falls back to POSTGRES.
    dbTypeField.selectedItem = OrmUtil.getOrmEntityForPsiClass(entityClass)?.let { OrmUtil.getAssociatedDataStore(it) }?.dbProperties?.type ?: DbType.POSTGRES
    // DialogWrapper.init() builds the panel through createCenterPanel, so it runs after the combo
    // box and text field exist and are filled.
    init()
  }

  /**
   * Validation only evaluates javaType. A parse failure throws IncorrectOperationException, which
   * is shown as an error on the Java type field.
   */
  override fun doValidate(): ValidationInfo? = try {
    javaType
    null
  } catch (e: IncorrectOperationException) {
    ValidationInfo("Invalid Java type", javaTypeField)
  }

  override fun createCenterPanel(): JComponent = JPanel(GridLayout(0, 2, 8, 4)).apply {
    add(JLabel(ReBundle.message("database.type")))
    add(dbTypeField)
    add(JLabel(ReBundle.message("java.type")))
    add(javaTypeField)
  }
}
