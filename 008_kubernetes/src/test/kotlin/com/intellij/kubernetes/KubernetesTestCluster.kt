/*
 * Before each test, this sets up a fresh ApiServer and two shell scripts under dir/bin. The
 * scripts run the kubernetes.cluster Kubectl and Telepresence mains in a new JVM that uses the
 * test's class path. It then points the global settings at those scripts and at a kubeconfig that
 * the server writes, and opens a project. After each test, the server is closed. Tests seed
 * objects with pod, namespace and deployment, then inspect the UI through model and event. Because
 * results appear later, they poll with waitFor.
 */
package com.intellij.kubernetes

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerEx
import com.intellij.testFramework.TestApplication
import kotlinx.coroutines.runBlocking
import kubernetes.cluster.ApiServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import java.nio.file.Files
import java.nio.file.Path

/**
 * A test against the cluster stand-in: its API server holds the test's objects, a kubeconfig points at it,
 * kubectl is the stand-in program, and a project is open.
 */
abstract class KubernetesTestCluster : TestApplication() {
  /**
   * Assigned in startCluster. Reading it before that runs throws
   * UninitializedPropertyAccessException.
   */
  lateinit var server: ApiServer
  lateinit var project: Project

  @BeforeEach
  fun startCluster() {
    // A new server for each test, closed in stopCluster, so no test sees another test's objects.
    server = ApiServer()
    val kubectl = dir.resolve("bin/kubectl")
    Files.createDirectories(kubectl.parent)
    // The script forwards "$@" in quotes, so each argument reaches the Kubectl main unchanged. The
    // java path and class path are single-quoted, so paths with spaces still work.
    Files.writeString(kubectl, "#!/bin/sh\nexec '${Path.of(System.getProperty("java.home"), "bin", "java")}' -Xshare:auto -XX:TieredStopAtLevel=1 " +
                               "-cp '${System.getProperty("java.class.path")}' kubernetes.cluster.Kubectl \"$@\"\n")
    // Without the executable bit, kubectlPath would name a file that cannot be launched.
    kubectl.toFile().setExecutable(true)
    KubernetesApiGlobalSettings.getInstance().kubectlPath = kubectl.toString()
    // No createDirectories is needed here, because bin was already created for kubectl above.
    val telepresence = dir.resolve("bin/telepresence")
    // TELEPRESENCE_STATE is set only for this exec'd process and names telepresence.json under
    // dir.
    Files.writeString(telepresence, "#!/bin/sh\nTELEPRESENCE_STATE='${dir.resolve("telepresence.json")}' exec '${Path.of(System.getProperty("java.home"), "bin", "java")}' " +
                                    "-XX:TieredStopAtLevel=1 -cp '${System.getProperty("java.class.path")}' kubernetes.cluster.Telepresence \"$@\"\n")
    telepresence.toFile().setExecutable(true)
    KubernetesApiGlobalSettings.getInstance().telepresencePath = telepresence.toString()
    // writeKubeconfig returns the path it wrote. Its context is named "test-cluster", which
    // KubernetesTreeTest expects as the id of the context node.
    KubernetesApiGlobalSettings.getInstance().kubeConfigPaths = listOf(server.writeKubeconfig(dir.resolve("kube/config"), "test-cluster").toString())
    // openProject is a suspend call, hence runBlocking. The project directory is created first,
    // and createDirectories returns it.
    project = runBlocking { (ProjectManager.getInstance() as ProjectManagerEx).openProject(Files.createDirectories(dir.resolve("project"))) }
  }

  @AfterEach
  fun stopCluster() {
    server.close()
  }

  /** The model of the kubeconfig's current context, once the provider read the kubeconfig. */
  fun model(): KubernetesApiModelInterface = runBlocking { KubernetesApiProvider.getInstanceAsync(project).findModel(null)!! }

  /**
   * The JSON is built by string interpolation with no escaping, so names, labels and container
   * names must not contain quotes or backslashes. Each container gets a ready, running status with
   * restartCount 1. The default labels match the default selector of deployment.
   */
  fun pod(name: String, namespace: String = "default", labels: Map<String, String> = mapOf("app" to "web"), containers: List<String> = listOf("main")) =
    server.put("""{"apiVersion":"v1","kind":"Pod","metadata":{"name":"$name","namespace":"$namespace","labels":${json(labels)}},
      "spec":{"containers":[${containers.joinToString { """{"name":"$it","image":"nginx:1.27"}""" }}]},
      "status":{"phase":"Running","containerStatuses":[${containers.joinToString { """{"name":"$it","ready":true,"restartCount":1,"image":"nginx:1.27","imageID":"","state":{"running":{}}}""" }}]}}""")

  fun namespace(name: String) = server.put("""{"apiVersion":"v1","kind":"Namespace","metadata":{"name":"$name"},"status":{"phase":"Active"}}""")

  /**
   * The selector and the pod template both use the same labels, so with the defaults the
   * deployment selects pods made by pod().
   */
  fun deployment(name: String, namespace: String = "default", labels: Map<String, String> = mapOf("app" to "web")) =
    server.put("""{"apiVersion":"apps/v1","kind":"Deployment","metadata":{"name":"$name","namespace":"$namespace"},
      "spec":{"replicas":1,"selector":{"matchLabels":${json(labels)}},"template":{"metadata":{"labels":${json(labels)}},
      "spec":{"containers":[{"name":"main","image":"nginx:1.27"}]}}},"status":{"replicas":1,"readyReplicas":1}}""")

  /**
   * For example, mapOf("app" to "web") gives {"app":"web"}, and an empty map gives {}.
   */
  private fun json(map: Map<String, String>) = map.entries.joinToString(",", "{", "}") { "\"${it.key}\":\"${it.value}\"" }

  /** An event on [selected], with what the node and its view descriptor put in the data context. */
  fun event(selected: Any, descriptor: ServiceViewDescriptor? = null): AnActionEvent {
    // The descriptor and the selected node both write into this one sink. Any key that is not
    // answered below is read from it.
    val sink = DataSink()
    (descriptor as? UiDataProvider)?.uiDataSnapshot(sink)
    (selected as? UiDataProvider)?.uiDataSnapshot(sink)
    // PROJECT, SELECTED_ITEM and SELECTED_ITEMS are answered here, so whatever the sink holds for
    // those keys is never used.
    return AnActionEvent(DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEM.name -> selected
        // A one-element array, matching a single selection.
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(selected)
        else -> sink.getData(id)
      }
    }, Presentation(), "ServicesToolbar")
  }

  /** Waits until [condition] holds, at most ten seconds. */
  fun <T> waitFor(what: String, value: () -> T, condition: (T) -> Boolean): T {
    // An absolute deadline. The condition is checked before the deadline, so a value that becomes
    // ready just at the end is still returned.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
      val current = value()
      if (condition(current)) return current
      // The last value read goes into the message, which shows how far the state got.
      if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what: $current")
      // With 50 ms between checks, the loop makes about 200 checks before it gives up.
      Thread.sleep(50)
    }
  }
}
