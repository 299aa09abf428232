package com.intellij.jpa.jpb.model.orm.jpa

import com.intellij.jpa.jpb.model.orm.model.OrmFramework

/** JPA as an ORM framework. */
object JpaOrmFramework : OrmFramework {
  /**
   * This is the framework's name; naming and mapping features keep their defaults.
   */
  override val name: String = "JPA"
}
