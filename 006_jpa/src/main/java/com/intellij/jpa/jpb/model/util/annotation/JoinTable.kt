package com.intellij.jpa.jpb.model.util.annotation

/** The @JoinTable of an association: the table [name] that joins the two sides. */
class JoinTable(val name: String?) {
  /**
   * One shared instance with a null name stands for a missing annotation.
   */
  companion object {
    /** No join table. */
    @JvmField
    val NULL_ANNOTATION = JoinTable(null)
  }
}
