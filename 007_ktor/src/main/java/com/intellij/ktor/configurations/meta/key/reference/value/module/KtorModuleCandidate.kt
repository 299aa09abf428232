package com.intellij.ktor.configurations.meta.key.reference.value.module

/** Whether a function can be a Ktor module, and if not, why. */
enum class KtorModuleCandidate { YES, NO, PRIVATE_SCOPE, HAS_PARAMS }
