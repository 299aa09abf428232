package com.intellij.kubernetes.api

import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Key
import com.intellij.util.messages.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/** What a running process reports: its command line once it was made, then each piece of output; the flow ends with the process. */
sealed class ProcessFlowEvent {
  /** The process of [commandLine] was made; [processHandler] runs it, and tells its exit code once the flow ended. */
  class OnCommandLine(val commandLine: String, val processHandler: ProcessHandler? = null) : ProcessFlowEvent()
  sealed class OnProcessOutput(val processEvent: ProcessEvent) : ProcessFlowEvent() {
    class OnStdOut(processEvent: ProcessEvent) : OnProcessOutput(processEvent)
    class OnStdError(processEvent: ProcessEvent) : OnProcessOutput(processEvent)
  }
}

/**
 * Builds the command line of one run of [executable]; [build] gives a cold flow that starts the
 * process when collected and destroys it when the collector stops.
 */
class FlowProcessBuilder(private val executable: String, val title: String) {
  private val parameters = mutableListOf<String>()
  var withProgress: Boolean = false
  /** A terminal is asked for; the process gets plain pipes here, as no terminal emulation is at hand. */
  var pty: Boolean = false
  var disableProcessInput: Boolean = false

  fun addParameter(parameter: String) {
    parameters += parameter
  }

  fun addParameters(vararg parameters: String) {
    this.parameters += parameters
  }

  /**
   * A new list on every read, with the executable first.
   */
  val commandLine: List<String> get() = listOf(executable) + parameters

  /**
   * The process starts when the flow is collected; its handler is handed on before it is read, so a
   * console attached then misses no output. The process is destroyed when the collector stops.
   */
  fun build(): Flow<ProcessFlowEvent> = flow {
    val commandLine = commandLine
    // ProcessBuilder.start blocks, so it runs on the IO dispatcher.
    val process = withContext(Dispatchers.IO) { ProcessBuilder(commandLine).start() }
    // Closing stdin at once gives the process end of input, so a command that reads input does not
    // wait for it.
    if (disableProcessInput) process.outputStream.close()
    val handler = OSProcessHandler(process, commandLine.joinToString(" "))
    // An unlimited buffer means trySend from the handler's reader thread never fails for lack of
    // room; output queues while the collector is slow.
    val events = Channel<ProcessFlowEvent>(Channel.UNLIMITED)
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        // trySend on a closed channel fails without throwing, so text that arrives after
        // termination is dropped.
        events.trySend(if (outputType == ProcessOutputTypes.STDERR) ProcessFlowEvent.OnProcessOutput.OnStdError(event)
                       else ProcessFlowEvent.OnProcessOutput.OnStdOut(event))
      }

      override fun processTerminated(event: ProcessEvent) {
        // Closing ends the loop below once the buffered events are drained.
        events.close()
      }
    })
    try {
      // Emitted before startNotify, because reading begins only there, so a listener the collector
      // adds to the handler now still sees all output.
      emit(ProcessFlowEvent.OnCommandLine(commandLine.joinToString(" "), handler))
      handler.startNotify()
      for (event in events) emit(event)
    }
    finally {
      // Runs on normal end, on cancellation and when the collector throws; only a process still
      // running is destroyed.
      if (!handler.isProcessTerminated) handler.destroyProcess()
    }
  }
}

/** Collects a process's output; [stdOutOrThrow] is its standard output once it ended with code 0. */
class ResultCollector : FlowCollector<ProcessFlowEvent> {
  private val stdOut = StringBuilder()
  private val stdErr = StringBuilder()
  private var processHandler: ProcessHandler? = null
  /**
   * Null until OnCommandLine has been seen, or while the process is still running.
   */
  val exitCode: Int? get() = processHandler?.exitCode

  override suspend fun emit(value: ProcessFlowEvent) {
    when (value) {
      is ProcessFlowEvent.OnProcessOutput.OnStdOut -> stdOut.append(value.processEvent.text)
      is ProcessFlowEvent.OnProcessOutput.OnStdError -> stdErr.append(value.processEvent.text)
      is ProcessFlowEvent.OnCommandLine -> processHandler = value.processHandler
    }
  }

  val stdOutOrThrow: String
    get() = if (exitCode == 0) stdOut.toString()
    else throw KubectlException(stdErr.toString().trim().ifEmpty { "Process ended with exit code $exitCode" }, null)
}

/** Runs the flow to its end; the process's exit code, or null when it reported none. */
suspend fun waitExitCode(flow: Flow<ProcessFlowEvent>): Int? = ResultCollector().also { flow.collect(it) }.exitCode

/** Where the output of the processes run for a cluster goes; this one writes it to the IDE log. */
open class ClusterLogPublisher : suspend (ProcessFlowEvent) -> Unit {
  /**
   * Standard output is not published here; only the command line and standard error are.
   */
  override suspend fun invoke(value: ProcessFlowEvent) {
    when (value) {
      is ProcessFlowEvent.OnCommandLine -> publishIdeProcessLog(value.commandLine)
      is ProcessFlowEvent.OnProcessOutput.OnStdError -> publishConsoleProcessLog(value.processEvent.text, true)
      else -> Unit
    }
  }

  open suspend fun publishIdeProcessLog(message: String) {
    logger<ClusterLogPublisher>().info(message)
  }

  open suspend fun publishConsoleProcessLog(message: String, printErr: Boolean) {
    // Standard error goes out as a warning, anything else as info.
    if (printErr) logger<ClusterLogPublisher>().warn(message) else logger<ClusterLogPublisher>().info(message)
  }
}

/** The log console of the clusters listens here to what is run for each model. */
interface KubernetesLogHandler {
  fun printNormal(apiModel: KubernetesApiModelInterface, text: String)
  fun printError(apiModel: KubernetesApiModelInterface, text: String)
  fun printSystem(apiModel: KubernetesApiModelInterface, text: String)

  companion object {
    @JvmField
    val TOPIC: Topic<KubernetesLogHandler> = Topic("Kubernetes log", KubernetesLogHandler::class.java)
  }
}
