/*
 * Providers implementing this interface report JPA as their framework through the shared
 * JpaOrmFramework object.
 */
package com.intellij.jpa.jpb.model.orm.jpa

import com.intellij.jpa.jpb.model.orm.ep.OrmProvider
import com.intellij.jpa.jpb.model.orm.model.OrmFramework

/** A provider of JPA's support. */
interface AbstractJpaOrmProvider : OrmProvider {
  override val framework: OrmFramework get() = JpaOrmFramework
}
