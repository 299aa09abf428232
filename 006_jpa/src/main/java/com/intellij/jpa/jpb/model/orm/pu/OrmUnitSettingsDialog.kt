package com.intellij.jpa.jpb.model.orm.pu

/** The settings of an ORM unit. */
object OrmUnitSettingsDialog {
  /** The part of the settings shown first. */
  enum class FOCUSED_COMPONENT { NAME, CONNECTION, ENTITIES }
}
