// Stand-in for the host's app starter whose start is a coroutine.
package com.intellij.openapi.application

abstract class ModernApplicationStarter : ApplicationStarter {
  final override val requiredModality: Int
    get() = ApplicationStarter.NOT_IN_EDT

  final override fun main(args: List<String>) {
    throw UnsupportedOperationException("Use start(args)")
  }

  abstract suspend fun start(args: List<String>)
}
