/*
 * Checks log handling two ways. One test puts a pod's log on the test server and sets the download
 * path to the test directory. It schedules a download through the logs service, then waits for an
 * open editor, the file text and the pattern clusters the model builds from those lines. The other
 * test feeds messages straight into a Drain parser and reads its clusters.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.logs.pattern.matching.Drain
import com.intellij.kubernetes.view.execution.KubernetesLogsService
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.nodes.workloads.getPodContainers
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.openapi.fileEditor.FileEditorManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class KubernetesLogsTest : KubernetesTestCluster() {
  @Test
  fun `the logs service writes a pod's log under the download path and opens it`() {
    pod("web-1")
    server.appendLog("default", "web-1", "main", "GET /users/1 200\nGET /users/2 200\n")
    KubernetesLogsSettings.getInstance().downloadPath = dir.resolve("logs").toString()
    val model = model()
    val pod = runBlocking { model.list(KubernetesEntity.Pod) }.items.single()
    val container = getPodContainers(model.currentContextObject, pod).single()

    // This only schedules the work, so the checks below poll with waitFor instead of reading at
    // once.
    KubernetesLogsService.getInstance(project).scheduleDownloading(model, pod, container, KubernetesPodMapper)

    // The path is download path, context, namespace, pods, pod, container, then container.log,
    // which gives test-cluster/default/pods/web-1/main/main.log here.
    val file = dir.resolve("logs/test-cluster/default/pods/web-1/main/main.log")
    waitFor("the log file", { FileEditorManager.getInstance(project).openFiles.map { it.path } }) { it.isNotEmpty() }
    assertEquals("GET /users/1 200\nGET /users/2 200\n", Files.readString(file))
    // the downloaded lines reach the model's pattern matching
    assertEquals(listOf("GET <*> 200" to 2), waitFor("the patterns", { model.logsPatterMatchingModel.clusters().map { it.template to it.size } }) { it.isNotEmpty() })
  }

  @Test
  fun `Drain groups log lines into templates`() {
    val drain = Drain.DrainBuilder().build()
    // The two user lines differ in one of four tokens, so they share a template with <*> for that
    // token. The disk line matches neither and starts its own cluster.
    listOf("user 17 logged in", "user 42 logged in", "disk full on /dev/sda1").forEach { drain.parseLogMessage(it) }
    assertEquals(listOf("user <*> logged in" to 2, "disk full on /dev/sda1" to 1), drain.clusters().map { it.template to it.size })
    // half the tokens alike is above the 0.4 threshold: the message joins the template, which widens
    drain.parseLogMessage("user 7 logged out")
    assertEquals(listOf("user <*> logged <*>" to 3, "disk full on /dev/sda1" to 1), drain.clusters().map { it.template to it.size })
    // A message with no close template gives null instead of opening a new cluster.
    assertEquals(null, drain.searchLogMessage("disk empty"))
  }
}
