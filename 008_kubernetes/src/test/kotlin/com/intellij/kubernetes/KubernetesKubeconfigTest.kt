/*
 * Tests how kubeconfig files become contexts in four ways: merging two parsed configs with plus,
 * reading every file of the global path list through the provider, picking up a path added on the
 * settings page, and working out a single namespace from YAML files. config builds a minimal
 * config in which the cluster, the user and the context all share one name, the namespace is team-
 * followed by that name, and the context is optionally marked as current.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.extractNamespaceFromFiles
import com.intellij.kubernetes.api.plus
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.settings.KubernetesViewConfigurable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import io.kubernetes.client.util.KubeConfig
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.io.File
import java.io.StringReader
import java.nio.file.Files
import javax.swing.JLabel
import javax.swing.JTextField

class KubernetesKubeconfigTest : KubernetesTestCluster() {
  private fun config(context: String, server: String, current: Boolean) = KubeConfig.loadKubeConfig(StringReader("""
    apiVersion: v1
    kind: Config
    clusters: [{name: $context, cluster: {server: "$server"}}]
    users: [{name: $context, user: {token: t}}]
    contexts: [{name: $context, context: {cluster: $context, user: $context, namespace: team-$context}}]
    ${if (current) "current-context: $context" else ""}
  """.trimIndent()))

  @Test
  fun `merged kubeconfigs keep every entry and the first current context`() {
    // Only the second config sets a current context, so the merge has to take it from there while
    // keeping a's entries ahead of b's.
    val merged = config("a", "http://127.0.0.1:1", current = false) + config("b", "http://127.0.0.1:2", current = true)
    assertEquals(listOf("a", "b"), merged.contexts.map { (it as Map<*, *>)["name"] })
    assertEquals(2, merged.clusters.size)
    assertEquals("b", merged.currentContext)
  }

  @Test
  fun `the provider offers the contexts of every kubeconfig file, each with its namespace`() {
    val second = dir.resolve("kube/second")
    Files.writeString(second, """
      apiVersion: v1
      kind: Config
      clusters: [{name: other, cluster: {server: "${server.address}"}}]
      users: [{name: other, user: {token: t}}]
      contexts: [{name: other, context: {cluster: other, user: other, namespace: team}}]
    """.trimIndent())
    // Appending to the global list makes the provider read this file as well as the test cluster's
    // own.
    KubernetesApiGlobalSettings.getInstance().kubeConfigPaths += second.toString()
    val provider = KubernetesApiProvider.getInstance(project)
    runBlocking { provider.initIfNecessary() }
    // The second file's context reports the namespace set in it, and the test cluster's context
    // reports default.
    assertEquals(listOf("other" to "team", "test-cluster" to "default"), provider.existingContexts.map { it.name to it.currentNamespace })
    // Only test-cluster has an API model, so the contexts read from the extra file are offered but
    // not shown.
    assertEquals(listOf("test-cluster"), provider.getApiModels().map { it.currentContext })
  }

  @Test
  fun `a kubeconfig path applied in the settings adds its context to the open project's`() {
    val provider = KubernetesApiProvider.getInstance(project)
    runBlocking { provider.initIfNecessary() }
    val second = dir.resolve("kube/second")
    Files.writeString(second, """
      apiVersion: v1
      kind: Config
      clusters: [{name: other, cluster: {server: "${server.address}"}}]
      users: [{name: other, user: {token: t}}]
      contexts: [{name: other, context: {cluster: other, user: other}}]
    """.trimIndent())
    val settings = ExtensionPointName<Configurable>("com.intellij.applicationConfigurable").extensionList.filterIsInstance<KubernetesViewConfigurable>().single()
    val page = settings.createComponent()
    // reset fills the fields from the stored settings, so the text appended below keeps the
    // existing paths.
    settings.reset()
    // The kubeconfig field is taken as the component right after its label, which relies on the
    // page's label-then-field order.
    val paths = page.components.dropWhile { (it as? JLabel)?.text != KubernetesBundle.message("KubernetesViewConfigurable.kubeConfigPaths") }[1] as JTextField
    paths.text += File.pathSeparator + second
    settings.apply()
    // apply refreshes the providers asynchronously, so the test polls until the added context
    // appears.
    waitFor("the new context", { provider.existingContexts.map { it.name } }) { it == listOf("other", "test-cluster") }
  }

  @Test
  fun `the namespace of files is the one they name, default when none, and none when they differ`() {
    fun file(name: String, text: String) = dir.resolve(name).also { Files.writeString(it, text) }
    val a = file("a.yaml", "kind: ConfigMap\nmetadata: {name: a, namespace: prod}\n---\nkind: Secret\nmetadata: {name: b, namespace: prod}")
    val b = file("b.yaml", "kind: ConfigMap\nmetadata: {name: c}")
    val c = file("c.yaml", "kind: ConfigMap\nmetadata: {name: d, namespace: dev}")
    runBlocking {
      // Two documents in one file that name the same namespace give that namespace.
      assertEquals("prod", extractNamespaceFromFiles(listOf(a)))
      // A file whose resource names no namespace gives default.
      assertEquals("default", extractNamespaceFromFiles(listOf(b)))
      // Files naming prod and dev disagree, so no single namespace is returned.
      assertNull(extractNamespaceFromFiles(listOf(a, c)))
    }
  }
}
