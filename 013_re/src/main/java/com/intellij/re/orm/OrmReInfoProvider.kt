package com.intellij.re.orm

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.orm.ep.OrmProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** What reverse engineering needs to know of an ORM framework (extension point com.intellij.re.ormReInfoProvider). */
interface OrmReInfoProvider : OrmProvider {
  /** The name of the class generated for the table [tableName], or null when none can be made. */
  fun generateClassName(project: Project, tableName: String): String?

  /** The mapped superclasses that a class generated with the id attributes [idAttributes] can extend. */
  suspend fun getAppropriateParents(project: Project, idAttributes: List<EntityAttribute>, dbType: DbType?): List<OrmEntity>

  companion object {
    // Providers are looked up under this extension point name.
    @JvmField
    val EP_NAME = ExtensionPointName<OrmReInfoProvider>("com.intellij.re.ormReInfoProvider")

    // This returns the first provider registered for the framework. Without one, callers fall back
    // to camel-case names.
    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmReInfoProvider? = EP_NAME.extensionList.firstOrNull { it.framework == framework }
  }
}
