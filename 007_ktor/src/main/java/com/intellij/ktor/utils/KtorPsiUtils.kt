/*
 * Tells whether a Kotlin function symbol is an extension on Ktor's Application class.
 */
package com.intellij.ktor.utils

import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol

/**
 * The receiver may be Application under either of these two package names.
 */
private val APPLICATION_CLASSES = setOf("io.ktor.server.application.Application", "io.ktor.application.Application")

/** Whether the function extends Ktor's Application. */
context(_: KaSession)
fun hasApplicationReceiver(symbol: KaFunctionSymbol): Boolean = symbol.receiverType?.classFqName in APPLICATION_CLASSES
