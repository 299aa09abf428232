package com.intellij.kubernetes.api

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.scan

private val LOG = Logger.getInstance(KubernetesApiModel::class.java)

val KUBERNETES_API_MODEL = DataKey.create<KubernetesApiModelInterface>("com.intellij.kubernetes.api.KubernetesApiModel")

/**
 * Readiness is exactly validity.
 */
val KubernetesApiModelInterface.ready get() = isValid

fun getConsoleLoggerForModel(apiModel: KubernetesApiModelInterface, allowFocusIntersection: Boolean = true): LogHandlerPublisher =
  LogHandlerPublisher(apiModel, allowFocusIntersection)

@Deprecated("Use regular function with parameter")
fun KubernetesApiModel.consoleLogger(): LogHandlerPublisher =
  LogHandlerPublisher(this, true)

/**
 * Pairs each element with the one before it; the first element pairs with initialPrev. Example:
 * initialPrev 0 over 1, 2 yields (0,1), (1,2). drop(1) removes the seed pair (0,0) that scan emits
 * first.
 */
fun <T> Flow<T>.zipWithPrev(initialPrev: T): Flow<Pair<T, T>> =
  scan(initialPrev to initialPrev) { (_, prev), current ->
    prev to current
  }.drop(1)
