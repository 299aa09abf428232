package com.intellij.kubernetes.logs.pattern.matching

/** Groups log messages into templates whose variable tokens are wildcards. */
interface PatternMatchingModel {
  /**
   * Adds one message to the clusters.
   */
  fun parseLogMessage(message: String)
  /**
   * The clusters as they are now.
   */
  fun clusters(): List<LogCluster>
  /**
   * Finds the cluster of a message, or null when none matches.
   */
  fun searchLogMessage(message: String): LogCluster?
}

/** A template of log messages and how many messages matched it. */
interface LogCluster {
  val template: String
  val size: Int
}

/** Splits a message at any of the delimiter characters, dropping empty tokens. */
class Tokenizer(private val delimiters: String) {
  /**
   * Trims first, then drops empty tokens, so runs of delimiters do not make empty tokens. With
   * delimiters " ," the message " a  b,c " gives [a, b, c], and an empty message gives no tokens.
   */
  fun tokenize(message: String): List<String> = message.trim().split(*delimiters.toCharArray()).filter { it.isNotEmpty() }
}

/** A cluster's template as tokens; a sighting of a message turns each token that differs into a wildcard. */
class InternalLogCluster(tokens: List<String>, private val tokenizer: Tokenizer) : LogCluster {
  private val tokens = tokens.toMutableList()
  /**
   * Written only under the lock; volatile so that reads outside the lock see the latest count.
   */
  @Volatile
  override var size: Int = 1
    private set

  override val template: String get() = synchronized(this) { tokens.joinToString(" ") }

  fun internalTokens(): List<String> = synchronized(this) { tokens.toList() }

  fun newSighting(contentTokens: List<String>) = synchronized(this) {
    // contentTokens must not be longer than the template, or tokens[i] throws. The template "a b
    // c" seen with "a x c" becomes "a Drain.PARAM_MARKER c".
    contentTokens.forEachIndexed { i, token -> if (tokens[i] != token) tokens[i] = Drain.PARAM_MARKER }
    size++
  }

  override fun toString(): String = "$template ($size)"
}

/** A node of the prefix tree: its children by token (or by token count under the root) and the clusters at a leaf. */
class DrainNode(val key: Any, val depth: Int) {
  private val children = java.util.concurrent.ConcurrentHashMap<Any, DrainNode>()
  /**
   * Copy-on-write, so clusters() and clusterOf read without a lock while another thread appends.
   */
  private val clusters = java.util.concurrent.CopyOnWriteArrayList<InternalLogCluster>()

  operator fun get(key: Int): DrainNode? = children[key]
  operator fun get(key: String): DrainNode? = children[key]
  /**
   * computeIfAbsent makes exactly one child per key, even under concurrent calls. Int and String
   * keys share one map.
   */
  fun getOrCreateChild(key: Int): DrainNode = children.computeIfAbsent(key) { DrainNode(key, depth + 1) }
  fun getOrCreateChild(key: String): DrainNode = children.computeIfAbsent(key) { DrainNode(key, depth + 1) }
  fun contains(key: String): Boolean = children.containsKey(key)
  fun childrenCount(): Int = children.size
  fun clusters(): List<InternalLogCluster> = clusters.toList()
  fun clusterOf(index: Int): InternalLogCluster? = clusters.getOrNull(index)
  fun appendCluster(cluster: InternalLogCluster) {
    clusters += cluster
  }
}
