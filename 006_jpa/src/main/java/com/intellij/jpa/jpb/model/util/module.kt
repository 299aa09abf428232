package com.intellij.jpa.jpb.model.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

/** The module that holds the element. */
fun PsiElement.module(): Module? = ModuleUtilCore.findModuleForPsiElement(this)
