/*
 * Handles the action on an entity attribute comment that asks the user to pick a Java type for a
 * column. For classes not written in Java, it first materializes the commented field into the
 * class inside a write command and deletes the comment. It then reads the field's column
 * definition and stops with a notification if there is none. Otherwise it shows a dialog seeded
 * with the bare SQL type. On confirmation it updates the model attribute's type and converter,
 * writes the attribute back, and records the SQL-to-Java mapping in the project's
 * reverse-engineering config for the chosen DBMS.
 */
package com.intellij.re.reference

import com.intellij.jpa.jpb.model.backend.ed.EntityWriter
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.jpa.jpb.model.model.EntityAttributePsi
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.reference.ActionReference
import com.intellij.jpa.jpb.model.reference.TemplateHelper
import com.intellij.lang.java.JavaLanguage
import com.intellij.liquibase.common.config.ReDatabaseInfo
import com.intellij.liquibase.common.config.ReMappingType
import com.intellij.liquibase.common.config.ReverseEngineeringConfig
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiMember
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.re.ReverseEngineeringGenerator
import com.intellij.re.ui.ColumnMappingJavaTypeDialog
import com.intellij.re.util.showReGroupNotification

class MappingJavaTypeHandler : EntityAttrCommentHandler() {
    override fun getTextRangeFromJpabComment(commentText: CharSequence): TextRange? {
        // The bundle message is the first capture group, and it must be followed by " | " to count
        // as this handler's comment.
        val regexText = "(" + JpaModelBundle.message("defined.target.java.type") + ") \\| "
        return ActionReference.getTextRangeFromComment(commentText, regexText)
    }

    override fun actionPerformed(psiComment: PsiComment, entityClass: PsiClass) {
        val project = entityClass.project
        // Declared as var because the non-Java path replaces it with the member actually added to
        // the class.
        var commentedField = getCommentedField(entityClass, psiComment)
        val isJavaLanguage = entityClass.language == JavaLanguage.INSTANCE
        if (!isJavaLanguage) {
            WriteCommandAction.runWriteCommandAction(project) {
                val processedField =
                    JavaCodeStyleManager.getInstance(project).shortenClassReferences(commentedField) as PsiMember
                // Later steps must work on the added field, not on the detached one taken from the
                // comment.
                commentedField = TemplateHelper.getInstance(entityClass)?.addFieldToClass(entityClass, processedField)!!
                psiComment.delete()
            }
        }
        val commentedAttr = EntityAttributePsi.getInstance(commentedField)
        val columnDefinition = commentedAttr.columnDefinition
        // This covers both null and blank definitions.
        if (columnDefinition.isNullOrBlank()) {
            val s = JpaModelBundle.message("column.definition.not.found")
            showReGroupNotification(project, s)
            return
        }
        // For example, "VARCHAR(255) NOT NULL" becomes "VARCHAR", and "text not null" becomes
        // "text".
        val sqlType = extractSqlType(columnDefinition)
        val dialog = ColumnMappingJavaTypeDialog(entityClass, sqlType)
        if (dialog.showAndGet()) {
            val modelAttr = commentedAttr.model
            val generator = ReverseEngineeringGenerator(project, dialog.dbType)
            // The pair holds the datatype first and an optional converter second. Both are copied
            // onto the model attribute.
            val basicDatatype = generator.getBasicDatatype(dialog.javaType.canonicalText)
            modelAttr.type = basicDatatype.first
            modelAttr.converter = basicDatatype.second
            modelAttr.isReadOnly = false
            if (isJavaLanguage) {
                addEntityAttributeAndDeleteComment(entityClass, modelAttr, psiComment)
            } else {
                WriteCommandAction.runWriteCommandAction(project) {
                    EntityWriter.getInstance(entityClass).commitAttributeToPsi(
                        EntityPsi.getInstance(entityClass), modelAttr, commentedField
                    )
                }
            }
            val state = ReverseEngineeringConfig.getInstance(project).state
            val dbType = dialog.dbType
            // Finds the config entry for the chosen DBMS id, or creates one and appends it to the
            // persisted state.
            val dbInfo = state.databaseInfos.firstOrNull { db -> db.dbmsId == dbType.id }
                ?: ReDatabaseInfo().also { newInfo ->
                    newInfo.dbmsId = dbType.id
                    state.databaseInfos.add(newInfo)
                }

            // A mapping already present for this SQL type, compared case-insensitively, is left as
            // it is. No duplicate is added and the existing one is not updated.
            if (dbInfo.mappingTypes.none { mappingType -> sqlType.equals(mappingType.sqlType, ignoreCase = true) }) {
                dbInfo.mappingTypes.add(ReMappingType().apply {
                    this.sqlType = sqlType
                    // When a converter was chosen, the converter's type class is stored. Otherwise
                    // the basic datatype's fully qualified name is stored.
                    this.javaClass = if (basicDatatype.second != null) {
                        basicDatatype.second?.typeClass?.qualifiedName
                    } else {
                        (basicDatatype.first as Datatypes.BasicDatatype).fqn
                    }
                    this.useColumnDefinition = true
                })
            }
        }
    }

    // Bare SQL type name: drops the size/precision part and a trailing "not null"
    private fun extractSqlType(columnDefinition: String) = columnDefinition
        .substringBefore("(")
        .substringBeforeIgnoreCase("not null")
        .trim()

    private fun String.substringBeforeIgnoreCase(delimiter: String): String {
        // Matches the first occurrence regardless of case. For example, "int NOT NULL" becomes
        // "int ", which the caller then trims. A string without the delimiter is returned whole.
        val indexOfFirst = indexOf(delimiter, 0, ignoreCase = true)
        return if (indexOfFirst == -1) this else substring(0, indexOfFirst)
    }
}
