package com.intellij.re

import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiNameHelper
import com.intellij.re.orm.OrmReInfoProvider
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** The project service that turns database names into Java names and database objects into the model; JPA's is [JpaReverseEngineeringHelper]. */
abstract class ReverseEngineeringHelper(protected val project: Project, private val coroutineScope: CoroutineScope) {
  enum class IdentifierType { CLASS, FIELD }

  /** A scope for the work of one dialog or task, [name], that ends with the helper's. */
  fun childScope(name: String): CoroutineScope =
    CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext[Job]) + CoroutineName(name))

  /** The Java name of the database name [name] for [ormFramework]; the name itself when no Java name can be made of it. */
  fun generateJavaIdentifier(name: String, type: IdentifierType, ormFramework: OrmFramework): String =
    (if (type == IdentifierType.CLASS) OrmReInfoProvider.getForFramework(ormFramework)?.generateClassName(project, name) else null)
    ?: convertToJavaIdentifier(project, name, type) ?: name

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ReverseEngineeringHelper = project.getService(ReverseEngineeringHelper::class.java)

    /**
     * The camel-case Java name of the database name [name]: order_item is OrderItem as a class and orderItem as a field; a
     * word in capitals is taken in small letters. Null when no identifier can be made.
     */
    @JvmStatic
    fun convertToJavaIdentifier(project: Project, name: String, type: IdentifierType): String? {
      val words = name.split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
      val joined = words.joinToString("") { word -> (if (word == word.uppercase()) word.lowercase() else word).replaceFirstChar(Char::uppercaseChar) }
      val identifier = if (type == IdentifierType.CLASS) joined else joined.replaceFirstChar(Char::lowercaseChar)
      return (if (identifier.firstOrNull()?.isDigit() == true) "_$identifier" else identifier).takeIf { isCorrectIdentifier(project, it) }
    }
  }
}

/** Whether [name] can name a Java class or field: an identifier that is no keyword. */
fun isCorrectIdentifier(project: Project, name: String): Boolean = PsiNameHelper.getInstance(project).isIdentifier(name)
