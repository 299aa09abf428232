package com.intellij.ktor.configurations.common.property

import com.intellij.psi.PsiElement

/** A config key ("ktor.deployment.port") and the element that sets it. */
data class KtorCommonProperty<T : PsiElement>(val key: String, val element: T)
