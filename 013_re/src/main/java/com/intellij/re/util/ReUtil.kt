package com.intellij.re.util

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.re.ReverseEngineeringGenerator

/**
 * Maps a primitive to its boxed class, e.g. "long" to "java.lang.Long". int and char are listed
 * apart because their boxed names are not the capitalised primitive.
 */
private val PRIMITIVES = mapOf("int" to "java.lang.Integer", "char" to "java.lang.Character") +
                         listOf("long", "short", "byte", "boolean", "double", "float").associateWith { "java.lang." + it.replaceFirstChar(Char::uppercaseChar) }

/** Whether attributes of [type] hold the values of columns of [sqlType]: it is the Java type the SQL type maps to, boxed or not. Any type fits an unknown SQL type. */
fun isCompatibleToType(type: Datatype, sqlType: String?, dbType: DbType?, project: Project): Boolean {
  // A null SQL type, or one with no Java type, accepts anything. A null dbType is looked up as
  // POSTGRES.
  val javaType = sqlType?.let { ReverseEngineeringGenerator(project, dbType ?: DbType.POSTGRES).getJavaType(it) } ?: return true
  // Both sides are boxed first, so int fits a column of java.lang.Integer.
  return (PRIMITIVES[javaType] ?: javaType) == (PRIMITIVES[type.fqn] ?: type.fqn)
}

/** Shows [content] as a warning of reverse engineering. */
fun showReGroupNotification(project: Project, content: String) {
  Notification("Reverse Engineering", "Reverse Engineering", content, NotificationType.WARNING).notify(project)
}
