package com.intellij.jpa.jpb.model.action

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.actionSystem.DataKey

/** The data that the ORM structure gives the actions on its selection. */
object StructureKeys {
  @JvmField
  val ORM_UNIT: DataKey<OrmUnit> = DataKey.create("jpb.ormUnit")

  @JvmField
  val ORM_ENTITY: DataKey<OrmEntity> = DataKey.create("jpb.ormEntity")

  /** The selected element of the structure: an entity, an attribute, a unit. */
  @JvmField
  val ORM_ELEMENT: DataKey<Any> = DataKey.create("jpb.ormElement")

  @JvmField
  val ORM_FRAMEWORK: DataKey<OrmFramework> = DataKey.create("jpb.ormFramework")
}
