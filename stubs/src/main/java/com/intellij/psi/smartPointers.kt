// Stand-in for the host's Kotlin helper that points at an element.
package com.intellij.psi

fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> = SmartPointerManager.createPointer(this)
