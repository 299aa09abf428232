/*
 * Builds and runs the kubectl commands behind the cluster operations: listing, reading and
 * deleting objects, applying or deleting files, pod and deployment logs, consoles, port
 * forwarding, the proxy and two raw downloads. Every command goes through kubectl(), which puts
 * the kubeconfig and context flags first, lets a builder lambda add the rest, and passes each
 * process event to the context's log publisher. One-shot commands go through output(), which
 * collects the whole run and returns its standard output. Streaming commands hand the flow back
 * for the caller to collect. Namespace flags come from the private extensions at the top of the
 * file.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.openapi.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import java.nio.file.Path

/**
 * Uses the console logger of the model registered for the context, or a fresh ClusterLogPublisher
 * when none is found; kubectl() uses it as the onEach action of every command flow.
 */
fun logPublisher(project: Project, context: Context): ClusterLogPublisher =
  (KubernetesApiProvider.getInstance(project).findModel(context)
    ?.getConsoleLoggerForModel()
  ?: ClusterLogPublisher())

/**
 * The getter calls getInstance on each read, so a changed kubectl path takes effect on the next
 * command built.
 */
private inline val apiGlobalSettings: KubernetesApiGlobalSettings get() = KubernetesApiGlobalSettings.getInstance()

/**
 * Example: "kube-system" becomes "--namespace=kube-system", while the all-namespaces label becomes
 * the "--all-namespaces" flag.
 */
private fun NamespaceLabel.toNamespaceParameter() =
  when (this) {
    "Kubernetes.All.Namespaces.Label" -> "--all-namespaces"
    else -> "--namespace=$this"
  }

private fun ObjectFormat.toOutputParameter() = "--output=${this}"

/**
 * Added only when logs are streamed; without it kubectl prints the current log and exits.
 */
private fun FlowProcessBuilder.addFollowParameter() = addParameter("--follow=true")

private fun FlowProcessBuilder.addPodContainerParameters(name: String, container: String) =
  addParameters(name, "--container=${container}")

private fun FlowProcessBuilder.addDeploymentParameters(name: String) =
  addParameters("deployments/${name}")

/**
 * The path is passed through getPathForFile together with the configured kubectl path, the same
 * way kubectl() passes the kubeconfig.
 */
private fun FlowProcessBuilder.addFilenameParameter(path: Path) =
  addParameters("--filename", getPathForFile(apiGlobalSettings.kubectlPath, path))

private fun FlowProcessBuilder.addConsoleParameters(stdin: Boolean, tty: Boolean) =
  addParameters("--stdin=${stdin}", "--tty=${tty}")

/**
 * Turns the all-namespaces label into null, so callers can treat it the same as having no
 * namespace.
 */
private fun String.nullIfAllNamespaces() = if (this == "Kubernetes.All.Namespaces.Label") null else this

/** The name kubectl knows the kind by: `deployments.apps`, or the plural alone for the core group. */
private val KubernetesEntity<*, *>.kubectlResource: String
  get() = if ('/' in groupVersion) plural + "." + groupVersion.substringBefore('/') else plural

/**
 * Runs each cluster command with the kubectl of [KubernetesApiGlobalSettings.kubectlPath], against
 * the merged kubeconfig and the model's context; what it runs goes to the context's log.
 */
class KubectlExecutorImpl(project: Project) : KubectlExecutor(project) {

  /**
   * The kubeconfig and context flags are added before the builder runs, so they lead every command
   * line. onEach hands each event to the log publisher before the collector receives it.
   */
  private fun kubectl(context: Context, title: String, builder: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> =
    FlowProcessBuilder(apiGlobalSettings.kubectlPath, title).apply {
      addParameters("--kubeconfig=" + getPathForFile(apiGlobalSettings.kubectlPath, configurationPath), "--context=" + context.name)
      builder()
    }.build().onEach(logPublisher(project, context))

  /**
   * Suspends until the whole flow is collected into a ResultCollector, then returns its
   * stdOutOrThrow.
   */
  private suspend fun output(context: Context, title: String, builder: FlowProcessBuilder.() -> Unit): String =
    ResultCollector().also { kubectl(context, title, builder).collect(it) }.stdOutOrThrow

  /**
   * Kinds known to be cluster-scoped get no namespace flag. A null entity or a namespaced kind
   * always gets one.
   */
  private fun FlowProcessBuilder.addNamespace(entity: KubernetesEntity<*, *>?, namespace: String?) {
    if (entity?.isNamespaced == false) return
    // A null namespace is replaced by ALL_NAMESPACES_TOKEN, which then goes through the same flag
    // mapping.
    addParameter((namespace ?: ALL_NAMESPACES_TOKEN).toNamespaceParameter())
  }

  override suspend fun <L : KubernetesListObject> list(context: Context, entity: KubernetesEntity<*, L>, namespace: String?): L? {
    // The all-namespaces label is first turned into null, and addNamespace then supplies
    // ALL_NAMESPACES_TOKEN for it. The JSON list is deserialized into the entity's list type.
    val text = output(context, "kubectl get ${entity.plural}") {
      addParameters("get", entity.kubectlResource)
      addNamespace(entity, namespace?.nullIfAllNamespaces())
      addParameter(ObjectFormat.JSON.toOutputParameter())
    }
    return JSON().deserialize<L>(text, entity.listType.java)
  }

  override suspend fun read(context: Context, entity: KubernetesEntity<*, *>, name: String, namespace: String?, describe: Boolean): String =
    output(context, "kubectl get ${entity.plural}/$name") {
      // Only "get" is given a YAML output flag, because "describe" prints its own text form. A
      // namespace flag is added only for a namespaced kind with a given namespace.
      addParameters(if (describe) "describe" else "get", entity.kubectlResource + "/" + name)
      if (entity.isNamespaced && namespace != null) addParameter(namespace.toNamespaceParameter())
      if (!describe) addParameter(ObjectFormat.YAML.toOutputParameter())
    }

  override suspend fun delete(context: Context, entity: KubernetesEntity<*, *>, name: String, namespace: String?): String =
    output(context, "kubectl delete ${entity.plural}/$name") {
      addParameters("delete", entity.kubectlResource + "/" + name)
      if (entity.isNamespaced && namespace != null) addParameter(namespace.toNamespaceParameter())
    }.trim()

  override suspend fun apply(context: Context, files: List<Path>, namespace: String?): String = filesCommand("apply", context, files, namespace)

  override suspend fun deleteFiles(context: Context, files: List<Path>, namespace: String?): String = filesCommand("delete", context, files, namespace)

  /**
   * Each file gets its own "--filename" pair. Example: files a.yaml and b.yaml with namespace
   * "dev" give "apply --filename a.yaml --filename b.yaml --namespace=dev". A null namespace or
   * the all-namespaces label adds no flag.
   */
  private suspend fun filesCommand(command: String, context: Context, files: List<Path>, namespace: String?): String =
    output(context, "kubectl $command") {
      addParameter(command)
      files.forEach { addFilenameParameter(it) }
      namespace?.nullIfAllNamespaces()?.let { addParameter(it.toNamespaceParameter()) }
    }.trim()

  /**
   * The flow is returned without being collected, so the caller decides when the process runs and
   * how long it is read.
   */
  override fun podLogs(context: Context, pod: String, container: String, namespace: String?, follow: Boolean): Flow<ProcessFlowEvent> =
    kubectl(context, "kubectl logs $pod") {
      addParameter("logs")
      addPodContainerParameters(pod, container)
      namespace?.let { addParameter(it.toNamespaceParameter()) }
      if (follow) addFollowParameter()
    }

  override fun deploymentLogs(context: Context, deployment: String, namespace: String?, follow: Boolean): Flow<ProcessFlowEvent> =
    kubectl(context, "kubectl logs deployments/$deployment") {
      addParameter("logs")
      addDeploymentParameters(deployment)
      namespace?.let { addParameter(it.toNamespaceParameter()) }
      if (follow) addFollowParameter()
    }

  /**
   * With shell the command is "exec <pod> --container=<c> ... --stdin=true --tty=true -- sh";
   * without it, "attach" joins the container's main process. pty is set in both cases to match the
   * tty flag.
   */
  override fun console(context: Context, pod: String, container: String, namespace: String?, shell: Boolean): Flow<ProcessFlowEvent> =
    kubectl(context, "kubectl ${if (shell) "exec" else "attach"} $pod") {
      addParameter(if (shell) "exec" else "attach")
      addPodContainerParameters(pod, container)
      namespace?.let { addParameter(it.toNamespaceParameter()) }
      addConsoleParameters(stdin = true, tty = true)
      pty = true
      if (shell) addParameters("--", "sh")
    }

  override fun portForward(context: Context, pod: String, namespace: String?, ports: List<String>): Flow<ProcessFlowEvent> =
    kubectl(context, "kubectl port-forward $pod") {
      // Each port string is appended as given, such as "8080:80".
      addParameters("port-forward", "pods/$pod")
      namespace?.let { addParameter(it.toNamespaceParameter()) }
      addParameters(*ports.toTypedArray())
    }

  /**
   * "--port=0" has kubectl pick a free port and print the address it serves on; KubernetesApiModel
   * reads that address from standard output.
   */
  override fun proxy(context: Context): Flow<ProcessFlowEvent> =
    kubectl(context, "kubectl proxy") { addParameters("proxy", "--port=0") }

  /**
   * onOutput is called once, with the whole JSON output.
   */
  override suspend fun downloadCustomResourceDefinitions(context: Context, onOutput: (String) -> Unit) {
    onOutput(output(context, "kubectl get customresourcedefinitions") {
      addParameters("get", KubernetesEntity.CustomResourceDefinition.kubectlResource, ObjectFormat.JSON.toOutputParameter())
    })
  }

  override suspend fun downloadOpenApi(context: Context, onOutput: (String) -> Unit) {
    onOutput(output(context, "kubectl get --raw /openapi/v2") { addParameters("get", "--raw", "/openapi/v2") })
  }
}
