// Stand-in for UAST's declaration and the anchor its problems are shown on.
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiNameIdentifierOwner

interface UDeclaration : UElement, PsiModifierListOwner, UAnnotated {
  override val javaPsi: PsiModifierListOwner

  val visibility: UastVisibility
}

/** The element a declaration's problems are shown on: its name, or the declaration itself. */
fun UDeclaration.getAnchorPsi(): PsiElement? = (javaPsi as? PsiNameIdentifierOwner)?.nameIdentifier ?: sourcePsi
