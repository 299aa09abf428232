/*
 * Clusters log messages into templates using a fixed-depth prefix tree. The tree's first level is
 * keyed by token count, the next levels by leading tokens (with PARAM_MARKER as a wildcard), and
 * clusters hang off the node where the walk stops. parseLogMessage tokenizes a message and
 * searches the tree; if nothing matches, it creates a cluster, adds it to the list and inserts it
 * into the tree, otherwise it records a sighting on the match. searchLogMessage runs the same
 * lookup without changing anything.
 */
package com.intellij.kubernetes.logs.pattern.matching

import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil

class Drain private constructor(maxTreeDepth: Int, val minSimilarityThreshold: Double, val maxChildrenPerNode: Int, additionalDelimiters: String): PatternMatchingModel {
  /**
   * Removes the length level and the leaf level, so the builder default of 4 becomes 2, and
   * messages are routed by length and first token only.
   */
  val maxTreeDepth: Int = maxTreeDepth - ROOT_AND_LEAF_LEVELS
  /**
   * A space is always a delimiter, with any extra delimiters appended after it.
   */
  val logMessageDelimiters: String = " $additionalDelimiters"
  private val root = DrainNode("(ROOT)", 0)
  private val clusters: ConcurrentList<InternalLogCluster> = ContainerUtil.createConcurrentList<InternalLogCluster>()

  /**
   * Builds a new Tokenizer on every access.
   */
  val tokenizer: Tokenizer get() = Tokenizer(logMessageDelimiters)

  override fun parseLogMessage(message: String) {
    val contentTokens = tokenizer.tokenize(message)
    val matchCluster: InternalLogCluster? = searchPrefixTree(contentTokens)
    if (matchCluster == null) {
      val newCluster = InternalLogCluster(contentTokens, tokenizer)
      clusters.add(newCluster)
      insertClusterIntoPrefixTree(newCluster)
    }
    else {
      matchCluster.newSighting(contentTokens)
    }
  }

  override fun clusters(): List<LogCluster> = clusters.toList()

  override fun searchLogMessage(message: String): LogCluster? {
    val contentTokens = tokenizer.tokenize(message)
    return searchPrefixTree(contentTokens)
  }

  private fun searchPrefixTree(logTokens: List<String>): InternalLogCluster? {
    // Token count selects the first-level child; a message whose length has never been seen cannot
    // match.
    var node: DrainNode = root.get(logTokens.size) ?: return null
    if (logTokens.isEmpty()) {
      return node.clusterOf(0)
    }
    var currentDepth = 0
    currentDepth = 1
    // At each level the exact token child wins, then the wildcard child; if neither exists there
    // is no match. The walk stops at the depth limit or one level before the last token, matching
    // where insertion appends clusters.
    for (token in logTokens) {
      var nextLevelNode: DrainNode? = null
      if (currentDepth == maxTreeDepth) {
        break
      }
      if (currentDepth == logTokens.size) {
        break
      }
      nextLevelNode = node.get(token)
      if (nextLevelNode == null) {
        nextLevelNode = node.get(PARAM_MARKER)
        if (nextLevelNode == null) {
          return null
        }
      }
      node = nextLevelNode
      currentDepth++
    }
    return findBestMatchingCluster(node.clusters(), logTokens)
  }

  private fun findBestMatchingCluster(clusters: List<InternalLogCluster>, logTokens: List<String>): InternalLogCluster? {
    var maxSimilarity = 0.0
    // Starting below any real similarity means the first candidate is always taken; later ones
    // must beat it, or tie and have more wildcards.
    maxSimilarity = -1.0
    var maxParamCount = 0
    maxParamCount = -1
    var maxCluster: InternalLogCluster? = null
    for (cluster in clusters) {
      val seqDistance = computeSequenceDistance(cluster.internalTokens(), logTokens)
      if (seqDistance.similarity > maxSimilarity || seqDistance.similarity == maxSimilarity && seqDistance.paramCount > maxParamCount) {
        maxSimilarity = seqDistance.similarity
        maxParamCount = seqDistance.paramCount
        maxCluster = cluster
      }
    }
    // A best match below the threshold (0.4 by default) yields null, so parseLogMessage creates a
    // new cluster instead.
    return if (maxSimilarity >= minSimilarityThreshold) {
      maxCluster
    }
    else null
    // here, prefix tree is not updated (the log message does not match recognized clusters)
  }

  private class SequenceMatch(val similarity: Double, val paramCount: Int)

  private fun insertClusterIntoPrefixTree(newLogCluster: InternalLogCluster) {
    val tokensCount = newLogCluster.internalTokens().size
    /**
     * For [a, b, c] with internal depth 2, the cluster goes under node 3 then child "a"; a
     * one-token message is appended directly to its length node.
     */
    var node: DrainNode = root.getOrCreateChild(tokensCount)
    if (tokensCount == 0) {
      node.appendCluster(newLogCluster)
      return
    }
    var currentDepth = 1
    for (token in newLogCluster.internalTokens()) {
      // at max depth
      // at last token
      if (currentDepth == maxTreeDepth || currentDepth == tokensCount) {
        node.appendCluster(newLogCluster)
        break
      }
      node = findOrCreateNode(node, token)
      currentDepth++
    }
  }

  private fun findOrCreateNode(node: DrainNode, token: String): DrainNode {
    return if (!node.contains(token)) {
      handleMissingToken(node, token)
    }
    else node.get(token)!!
  }

  private fun handleMissingToken(node: DrainNode, token: String): DrainNode {
    // Any token containing a digit is routed to the wildcard child instead of getting its own
    // node.
    return if (!containsNumericToken(token)) {
      createNodeForNonNumericToken(node, token)
    }
    else if (!node.contains(PARAM_MARKER)) {
      node.getOrCreateChild(PARAM_MARKER)
    }
    else {
      node.get(PARAM_MARKER)!!
    }
  }

  private fun createNodeForNonNumericToken(node: DrainNode, token: String): DrainNode {
    // A full node that already has a wildcard reuses it; a full node without one gets a wildcard
    // child, and only nodes below the limit get per-token children.
    return if (node.contains(PARAM_MARKER) && node.childrenCount() >= maxChildrenPerNode) {
      node.get(PARAM_MARKER)!!
    }
    else {
      if (node.childrenCount() < maxChildrenPerNode) {
        node.getOrCreateChild(token)
      }
      else {
        node.getOrCreateChild(PARAM_MARKER)
      }
    }
  }

  class DrainBuilder {
    private var maxTreeDepth = 4
    private var additionalDelimiters = ""
    private var minSimilarityThreshold = 0.4
    private var maxChildrenPerNode = 100

    fun depth(maxTreeDepth: Int): DrainBuilder {
      // Values above 2 keep the internal depth at 1 or more after ROOT_AND_LEAF_LEVELS is
      // subtracted.
      require(maxTreeDepth > 2)
      this.maxTreeDepth = maxTreeDepth
      return this
    }

    fun build(): Drain {
      return Drain(maxTreeDepth, minSimilarityThreshold, maxChildrenPerNode, additionalDelimiters)
    }
  }

  companion object {
    const val PARAM_MARKER = "<*>"
    private const val ROOT_AND_LEAF_LEVELS = 2
    /**
     * Wildcard positions add to paramCount but not to similarity; for example, template [a, <*>,
     * c] against [a, b, c] gives 2/3 similarity and 1 param.
     */
    private fun computeSequenceDistance(templateTokens: List<String>, logTokens: List<String>): SequenceMatch {
      require(templateTokens.size == logTokens.size)
      var similarTokens = 0
      var paramCount = 0
      var i = 0
      for (templateToken in templateTokens) {
        if (templateToken == PARAM_MARKER) {
          paramCount++
        }
        else if (templateToken == logTokens[i]) {
          similarTokens++
        }
        i++
      }
      val similarity = similarTokens / templateTokens.size.toDouble()
      return SequenceMatch(similarity, paramCount)
    }

    private fun containsNumericToken(s: String): Boolean {
      return s.any { it.isDigit() }
    }
  }
}
