package com.intellij.kubernetes.view.execution

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubectlException
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import io.kubernetes.client.openapi.models.V1Pod
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Local ports forwarded to ports of a pod: each entry is `local:remote`. */
data class PortForwarding(val podName: String, val namespace: String?, val ports: List<String>)

/** The forwardings selected in the view. */
val PORT_FORWARDINGS: DataKey<List<PortForwarding>> = DataKey.create("Kubernetes.PortForwardings")

/** Waits until the forwarding serves, without blocking a thread. */
suspend fun PortForwardingProcess.wiseWaitForForwardingStart() = withContext(Dispatchers.IO) { awaitStarted() }

/** The port forwardings of the IDE, with the process of each that runs. */
@Service(Service.Level.APP)
class KubernetesPortForwardingService {
  /**
   * Forwardings stay listed per model even when no process runs, so a stopped one can be shown and
   * started again.
   */
  private val forwardings = ConcurrentHashMap<KubernetesApiModelInterface, MutableList<PortForwarding>>()
  /**
   * Keyed by model and forwarding; data-class equality makes equal pod, namespace and ports share
   * one process.
   */
  private val processes = ConcurrentHashMap<Pair<KubernetesApiModelInterface, PortForwarding>, Process>()

  /** The forwardings of the pod. */
  fun getPortForwardings(apiModel: KubernetesApiModelInterface, pod: V1Pod): List<PortForwarding> =
    forwardings[apiModel].orEmpty().filter { it.podName == pod.metadata?.name && it.namespace == pod.metadata?.namespace }

  /**
   * Null when the forwarding was never started or has been stopped.
   */
  fun getPortForwardingProcess(apiModel: KubernetesApiModelInterface, portForwarding: PortForwarding): PortForwardingProcess? =
    processes[apiModel to portForwarding]

  /** The forwarding's running process; with [restart], a new one replaces it. */
  fun getOrCreatePortForwarding(apiModel: KubernetesApiModelInterface, portForwarding: PortForwarding, restart: Boolean): PortForwardingProcess {
    // A copy-on-write list, so getPortForwardings can filter it while another thread adds or
    // removes.
    val list = forwardings.computeIfAbsent(apiModel) { CopyOnWriteArrayList() }
    // Equal forwardings are listed once.
    if (portForwarding !in list) list += portForwarding
    val key = apiModel to portForwarding
    // A live process is returned unless restart is asked; a finished or restarted one is stopped
    // before a new process takes its key.
    processes[key]?.let { if (it.isActive() && !restart) return it else it.stop() }
    return Process(apiModel, portForwarding).also { processes[key] = it }
  }

  /** Stops the forwarding's process; with [remove], the forwarding is forgotten too. */
  fun stopPortForwarding(apiModel: KubernetesApiModelInterface, portForwarding: PortForwarding, remove: Boolean) {
    // Removed before stopping, so getPortForwardingProcess no longer returns a process that is
    // ending.
    processes.remove(apiModel to portForwarding)?.stop()
    // Without remove, the forwarding stays listed and can be started again.
    if (remove) forwardings[apiModel]?.remove(portForwarding)
  }

  private class Process(apiModel: KubernetesApiModelInterface, override val portForwarding: PortForwarding) : PortForwardingProcess {
    private val started = CompletableDeferred<Unit>()
    /**
     * Launched in the model's scope, so cancelling that scope ends the forwarding too.
     */
    private val job: Job = apiModel.coroutineScope.launch {
      try {
        // The first stdout line with "Forwarding from" marks the start; later completions change
        // nothing.
        apiModel.forwardPortsToPod(portForwarding).collect { event ->
          if (event is ProcessFlowEvent.OnProcessOutput.OnStdOut && "Forwarding from" in event.processEvent.text) started.complete(Unit)
        }
        // The output ended normally: waiters not yet released fail; after a start this has no
        // effect.
        started.completeExceptionally(KubectlException("Port forwarding to ${portForwarding.podName} ended", null))
      }
      catch (e: Exception) {
        // Cancellation by stop also lands here, failing waiters; rethrowing keeps the job
        // cancelled or failed.
        started.completeExceptionally(e)
        throw e
      }
    }

    override fun isActive(): Boolean = job.isActive
    override fun awaitStarted() {
      // Blocks the calling thread; get wraps a failure in an ExecutionException. Coroutines use
      // wiseWaitForForwardingStart.
      started.asCompletableFuture().get()
    }

    override fun stop() {
      // A start already reported stays completed; only the job ends.
      job.cancel()
    }
  }

  companion object {
    /**
     * Static for Java callers.
     */
    @JvmStatic
    fun getInstance(): KubernetesPortForwardingService = service()
  }
}

/** A running `kubectl port-forward` of one forwarding. */
interface PortForwardingProcess {
  val portForwarding: PortForwarding

  /**
   * False once stopped or once the forwarding's output ended.
   */
  fun isActive(): Boolean

  /** Waits until the forwarding serves; throws when the process ended first. */
  fun awaitStarted()

  fun stop()
}
