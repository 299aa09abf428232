package com.intellij.jpa.jpb.model.liquibase.ns

import com.intellij.openapi.project.Project

/** How entity and attribute names become table and column names. */
enum class PhysicalNamingStrategy(val fqn: String?) {
  /** The names as they are. */
  STANDARD("org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl"),

  /** camelCase becomes snake_case, lower case (Spring Boot's default). */
  SNAKE_CASE("org.springframework.boot.orm.jpa.hibernate.SpringPhysicalNamingStrategy");

  fun toTableName(name: String?): String? = name?.let {
    // SNAKE_CASE example: orderItem.ID gives order_item_id. Runs of capitals stay joined, so
    // HTTPServer gives httpserver. A null name stays null.
    if (this == STANDARD) it else it.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").replace('.', '_').lowercase()
  }

  companion object {
    @JvmStatic
    fun fromFqn(fqn: String): PhysicalNamingStrategy? = entries.firstOrNull { it.fqn == fqn }

    @JvmStatic
    fun getInstance(project: Project): PhysicalNamingStrategy = STANDARD
  }
}
