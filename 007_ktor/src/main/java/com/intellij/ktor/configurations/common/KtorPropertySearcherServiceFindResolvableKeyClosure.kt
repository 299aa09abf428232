package com.intellij.ktor.configurations.common

import com.intellij.ktor.configurations.common.file.KtorPropertySearcher

/** Keeps the searchers whose keys resolve to their declarations. */
object KtorPropertySearcherServiceFindResolvableKeyClosure : (KtorPropertySearcher<*>) -> Boolean {
  /**
   * Searchers whose isResolvable is false are dropped.
   */
  override fun invoke(searcher: KtorPropertySearcher<*>): Boolean = searcher.isResolvable
}
