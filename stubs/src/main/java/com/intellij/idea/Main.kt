// Stand-in for the host's launcher: starts the application with every descriptor on the class path, then runs the
// app starter that the first argument names (premain, then start or main as its modality asks), or else the plain
// start with all arguments. A starter that fails is reported on stderr and the process ends with exit code 3.
@file:JvmName("Main")

package com.intellij.idea

import com.intellij.ide.findStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.impl.ApplicationImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.awt.GraphicsEnvironment
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.system.exitProcess

const val STARTUP_EXCEPTION_EXIT_CODE: Int = 3

fun main(args: Array<String>) {
  val arguments = args.toList()
  val app = ApplicationImpl.start(headless = GraphicsEnvironment.isHeadless(), unitTestMode = false)
  try {
    val starter: ApplicationStarter = arguments.firstOrNull()?.takeIf { app.appStarterClass(it) != null }?.let(::findStarter) ?: IdeStarter()
    starter.premain(arguments)
    runBlocking {
      when {
        starter is ModernApplicationStarter -> starter.start(arguments)
        else -> withContext(
          when (starter.requiredModality) {
            ApplicationStarter.ANY_MODALITY -> Dispatchers.EDT + ModalityState.any().asContextElement()
            ApplicationStarter.NOT_IN_EDT -> EmptyCoroutineContext
            else -> Dispatchers.EDT
          }) { starter.main(arguments) }
      }
    }
    if (starter !is IdeStarter) {
      app.exit(true, true, false)
    }
  }
  catch (e: Throwable) {
    System.err.println("Start failed: ${e.cause ?: e}")
    e.printStackTrace()
    exitProcess(STARTUP_EXCEPTION_EXIT_CODE)
  }
  // the IDE's frame stays until the application exits
  val exited = CountDownLatch(1)
  com.intellij.openapi.util.Disposer.register(app) { exited.countDown() }
  exited.await()
}
