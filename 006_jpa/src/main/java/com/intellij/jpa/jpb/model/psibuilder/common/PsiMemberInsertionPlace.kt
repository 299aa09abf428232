package com.intellij.jpa.jpb.model.psibuilder.common

import com.intellij.psi.PsiElement

/**
 * Where a new member goes in a class: after [after], or before [before]; with neither, after the members of its kind
 * ([afterSameKind]) or at the end. [offset] places it at a text offset instead, when not negative.
 */
class PsiMemberInsertionPlace(val after: PsiElement?, val before: PsiElement?, val afterSameKind: Boolean) {
  /**
   * -1 means no offset; only the offset constructor sets one, and it stores its anchor as after.
   */
  var offset: Int = -1
    private set

  constructor(offset: Int, anchor: PsiElement?) : this(anchor, null, false) {
    this.offset = offset
  }
}
