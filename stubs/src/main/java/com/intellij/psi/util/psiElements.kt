// Stand-in for the host's Kotlin helpers on PSI offsets.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** This element and the elements that hold it, up to its file. */
val PsiElement.parentsWithSelf: Sequence<PsiElement>
  get() = generateSequence(this) { if (it is com.intellij.psi.PsiFile) null else it.parent }

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset
