// Stand-in for the liquibase-common plugin's changelogs as an ORM framework: their changesets describe the tables.
package com.intellij.liquibase.common.orm

import com.intellij.jpa.jpb.model.orm.model.OrmFramework

object LiquibaseOrmFramework : OrmFramework {
  override val name: String = "Liquibase"
}
