package com.intellij.re.ui.bulk

import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttributeModel

/** An existing entity and the attributes to add to it, by the class that each group goes to. */
class ExistEntityModel(val entity: Entity, val newAttrs: Map<*, List<EntityAttributeModel>>)
