/*
 * Shares the display text "Inline route extension" as one constant.
 */
package com.intellij.ktor.actions.routes

const val INLINE_ROUTE = "Inline route extension"
