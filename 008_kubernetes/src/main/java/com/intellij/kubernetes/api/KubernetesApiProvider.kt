package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.KubernetesApiProviderInterface.KubeconfigState
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import java.net.MalformedURLException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

private val LOG: Logger = logger<KubernetesApiProvider>()
const val ALL_NAMESPACES_TOKEN = "Kubernetes.All.Namespaces.Label"

private fun KubeconfigState.throwIfErrorState(): KubeconfigState {
  // Returns the state unchanged when valid, so calls can be chained.
  if (errorMessage == null) return this
  throw KubectlException(errorMessage, null)
}

private fun logExceptions(exceptions: List<Exception>) {
  exceptions.forEach { exception ->
    when (exception) {
      is KubernetesKubeConfigParsingException -> {
        // Parsing failures are errors in production but only warnings in unit tests, where
        // LOG.error would fail the test.
        if (!ApplicationManager.getApplication().isUnitTestMode)
          LOG.error(exception)
        else
          LOG.warn(exception.message)
      }

      else -> {
        LOG.warnWithDebug("Configuration not loaded: ${exception.message}", exception)
      }
    }
  }
}

internal fun detectNotInstalledAuthPluginsInConfig(users: List<Any>): List<KubePlugin> {
  val knownPlugins = listOf(
    KubePlugin("aws-iam-authenticator", "aws-iam-authenticator", emptyList(), null, "aws-iam-authenticator"),
    KubePlugin("gcloud", "gcloud", listOf("auth", "print-access-token"), null, "google-cloud-sdk"),
    KubePlugin("az", "az", listOf("account", "get-access-token"), null, "az"),
    KubePlugin("kubelogin", "kubectl", listOf("oidc-login", "get-token"), null, "kubectl-oidc_login"),
    KubePlugin("dex-k8s-authenticator", "dex-k8s-authenticator", emptyList(), null, "dex-k8s-authenticator")
  )

  val installedPlugins = mutableListOf<KubePlugin>()
  for (user in users) {
    // Entries that are not maps, or lack user, exec, command or args of the expected types, are
    // skipped without error.
    if (user !is Map<*, *>) continue

    val userMap = user["user"] as? Map<*, *> ?: continue
    val exec = userMap["exec"] as? Map<*, *> ?: continue

    val command = exec["command"] as? String ?: continue
    val args = exec["args"] as? List<*> ?: continue

    knownPlugins.forEach { plugin ->
      if (command == plugin.command && args.containsAll(plugin.args)) {
        installedPlugins.add(plugin)
      }
    }
  }
  return installedPlugins
}

fun String.toPath(): String? {
  try {
    // A URL whose path is blank, such as one with only host and port, gives null.
    return URL(this).path.ifBlank { null }
  } catch (e: MalformedURLException) {
    LOG.warnWithDebug("Unable to parse cluster server URL: $this", e)
    return null
  }
}

suspend fun extractNamespaceFromFiles(filesPaths: List<Path>) : String? {
  val yaml = Yaml(SafeConstructor(LoaderOptions()))
  val namespaces = withContext(Dispatchers.IO) {
    // Reading and parsing block, so they run on the IO dispatcher and can be interrupted on
    // cancellation.
    runInterruptible {
      filesPaths.asSequence()
        .map { Files.readString(it) } // String
        .flatMapIterable { yaml.loadAll(it) } // Iterable<Any>
        .mapNotNull { it as? Map<*, *> }
        .map { it["metadata"] as? Map<*, *> } // metadata of file
        .map { it?.get("namespace") as? String } // namespace from metadata of file
        .toSet()
       }
    }
  // Files naming different namespaces, including a mix of named and unnamed ones, give no single
  // answer, so null.
  return if (namespaces.size > 1) {
    // One distinct value is returned as is; an empty set or a single null (files without
    // metadata.namespace) falls back to "default".
    null
  } else namespaces.singleOrNull() ?: "default"
}
