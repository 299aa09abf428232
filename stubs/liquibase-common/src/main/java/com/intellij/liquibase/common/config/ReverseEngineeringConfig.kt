// Stand-in for the liquibase plugin's reverse-engineering settings of a project: the SQL-to-Java type mappings of each
// database system, kept in memory.
package com.intellij.liquibase.common.config

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ReverseEngineeringConfig {
  class State {
    val databaseInfos: MutableList<ReDatabaseInfo> = mutableListOf()
  }

  val state: State = State()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ReverseEngineeringConfig = project.getService(ReverseEngineeringConfig::class.java)
  }
}

/** The settings of one database system ([dbmsId]): its type mappings. */
class ReDatabaseInfo {
  var dbmsId: String? = null
  val mappingTypes: MutableList<ReMappingType> = mutableListOf()
}

/** The Java class ([javaClass]) that columns of [sqlType] map to; [useColumnDefinition] keeps the SQL type in the mapping. */
class ReMappingType {
  var sqlType: String? = null
  var javaClass: String? = null
  var useColumnDefinition: Boolean = false
}
