package com.intellij.kubernetes.api

import io.kubernetes.client.util.KubeConfig
import kotlinx.serialization.Serializable

typealias NamespaceLabel = String
typealias ContextLabel = String

/**
 * One context of a kubeconfig file. Two contexts are the same when their name and file are; the
 * namespace that requests use is kept here and changes when the user picks another.
 */
@Serializable
class Context(
  val name: String,
  val kubeConfigUrl: String,
  val cluster: String? = null,
  val user: String? = null,
  var currentNamespace: NamespaceLabel = "default",
) : Comparable<Context> {
  /**
   * Orders by name, then by kubeconfig file. It uses the same two fields as equals, so sorting and
   * equality agree.
   */
  override fun compareTo(other: Context): Int =
    compareValuesBy(this, other, { it.name }, { it.kubeConfigUrl })

  /**
   * Cluster, user and currentNamespace play no part in identity, so switching namespace keeps a
   * context equal to itself and keeps it as the same map key.
   */
  override fun equals(other: Any?): Boolean =
    other is Context && other.name == name && other.kubeConfigUrl == kubeConfigUrl

  /**
   * Hashes only the fields that equals compares.
   */
  override fun hashCode(): Int = 31 * name.hashCode() + kubeConfigUrl.hashCode()

  override fun toString(): String = "Context($name, $kubeConfigUrl)"
}

@Serializable
data class ContextKey(val name: String, val configFileUrl: String?)

@Serializable
class ContextsConfiguration(val contexts: Map<ContextKey, Context>)

/**
 * A kubeconfig merged from several files; the current context is the one of the first file that
 * names one.
 */
class KubeConfigEx(
  clusters: ArrayList<Any>,
  contexts: ArrayList<Any>,
  users: ArrayList<Any>,
) : KubeConfig(contexts, clusters, users) {
  var context: String? = null
    set(value) {
      field = value
      // A null value is stored but never passed on, so the parent keeps its last context while
      // getCurrentContext reports null.
      if (value != null) setContext(value)
    }

  override fun getCurrentContext(): String? = context
}

/** An exec authentication plugin that a kubeconfig user runs, and the package that installs it. */
data class KubePlugin(val name: String, val command: String, val args: List<String>, val url: String?, val packageName: String)

/** The output format that kubectl is asked for. */
enum class ObjectFormat {
  JSON, YAML, NAME;

  /**
   * Prints in lower case, e.g. JSON gives "json".
   */
  override fun toString(): String = name.lowercase()
}

class KubectlException(message: String?, cause: Throwable?) : Exception(message, cause)

class KubernetesKubeConfigParsingException(message: String?, cause: Throwable?) : Exception(message, cause)

/** The cluster refused a direct request: it must go through the kubectl proxy. */
class ProxyRequiredException(message: String) : Exception(message)
