package com.intellij.jpa.jpb.model.orm.structuretw

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute

/** An association attribute shown in the structure as the entity it leads to, in [entity]. */
interface OrmEntityAssociationAttribute : OrmEntity, OrmEntityAttribute {
  /** The entity that holds the attribute. */
  val entity: OrmEntity
}
