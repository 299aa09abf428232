/*
 * Finds Spring listener methods for RabbitMQ, JMS and Kafka across a project and checks whether
 * each messaging library jar is present. Each get*Listeners call runs two cached JAM searches: one
 * for methods carrying the single listener annotation, and one for the container annotation, whose
 * valid entries are flattened into their nested listeners. The two lazy sequences are then
 * concatenated. The private cache keys at the end give each search its own cache entry. The common
 * helpers treat a destination as a literal name only when it is non-blank and has no ${...} or
 * #{...} placeholder, and turn a string annotation attribute into a receive-side destination
 * anchor.
 */
package com.intellij.spring.messaging.providers

import com.intellij.jam.JamStringAttributeElement
import com.intellij.java.library.JavaLibraryUtil
import com.intellij.microservices.jvm.cache.CacheKeyPair
import com.intellij.microservices.jvm.cache.JamCachedSearchUtils
import com.intellij.microservices.jvm.cache.ScopedCacheValueHolders
import com.intellij.microservices.jvm.mq.MQAccessTypes
import com.intellij.microservices.jvm.mq.MQDestination
import com.intellij.microservices.jvm.mq.MQDestinationAnchor
import com.intellij.microservices.jvm.mq.MQType
import com.intellij.openapi.project.Project
import com.intellij.spring.messaging.jam.mq.SpringJmsListener
import com.intellij.spring.messaging.jam.mq.SpringJmsListeners
import com.intellij.spring.messaging.jam.mq.SpringKafkaListener
import com.intellij.spring.messaging.jam.mq.SpringKafkaListeners
import com.intellij.spring.messaging.jam.mq.SpringRabbitListener
import com.intellij.spring.messaging.jam.mq.SpringRabbitListeners
import com.intellij.util.text.PlaceholderTextRanges
import kotlin.jvm.JvmStatic
import kotlin.sequences.Sequence
import org.jetbrains.annotations.Contract

object SpringMQUtils {

  /**
   * Maven group:artifact coordinates passed to JavaLibraryUtil.hasLibraryJar by the has*Library
   * checks.
   */
  private const val SPRING_RABBIT_MAVEN = "org.springframework.amqp:spring-rabbit"
  private const val SPRING_JMS_MAVEN = "org.springframework:spring-jms"
  private const val SPRING_KAFKA_MAVEN = "org.springframework.kafka:spring-kafka"

  // --------- //
  //   RabbitMQ //
  // --------- //

  fun getRabbitListeners(project: Project): Sequence<SpringRabbitListener> {
    // Methods annotated with @RabbitListener itself. Because the annotation is repeatable, this
    // search uses the repeatable JAM key and keeps a cache key separate from the container search.
    val listenerSeq = JamCachedSearchUtils.sequenceJamMethodsWithLibsCache(
      ScopedCacheValueHolders.asCacheValueHolder(project),
      RABBIT_LISTENER_CACHE_KEY,
      SpringRabbitListener.REPEATABLE_ANNO_JAM_KEY,
      "org.springframework.amqp.rabbit.annotation.RabbitListener"
    )
    // Methods using the @RabbitListeners container. Invalid elements are dropped before their
    // nested listeners are read, and each container contributes every listener it holds.
    val listenerContainersSeq = JamCachedSearchUtils.sequenceJamMethodsWithLibsCache(
      ScopedCacheValueHolders.asCacheValueHolder(project),
      RABBIT_LISTENERS_CACHE_KEY,
      SpringRabbitListeners.META, "org.springframework.amqp.rabbit.annotation.RabbitListeners"
    ).filter { it.isValid }
      .flatMap { it.listeners.asSequence() }
    // Sequence plus is lazy. Direct listeners come first, then nested ones, and nothing is
    // deduplicated.
    return listenerSeq + listenerContainersSeq
  }

  /**
   * This check is independent of getRabbitListeners, which searches whether or not the jar is
   * present.
   */
  fun hasSpringAmqpLibrary(project: Project): Boolean {
    return JavaLibraryUtil.hasLibraryJar(project, SPRING_RABBIT_MAVEN)
  }

  // ---------- //
  //   JMS      //
  // ---------- //

  fun getJmsListeners(project: Project): Sequence<SpringJmsListener> {
    // The JMS search follows the same two-search pattern as the RabbitMQ one, keyed to
    // @JmsListener and its own cache entries.
    val listenerSeq = JamCachedSearchUtils.sequenceJamMethodsWithLibsCache(
      ScopedCacheValueHolders.asCacheValueHolder(project),
      JMS_LISTENER_CACHE_KEY,
      SpringJmsListener.REPEATABLE_ANNO_JAM_KEY,
      "org.springframework.jms.annotation.JmsListener"
    )
    val listenerContainersSeq = JamCachedSearchUtils.sequenceJamMethodsWithLibsCache(
      ScopedCacheValueHolders.asCacheValueHolder(project),
      JMS_LISTENERS_CACHE_KEY,
      SpringJmsListeners.META, "org.springframework.jms.annotation.JmsListeners"
    ).filter { it.isValid }
      .flatMap { it.listeners.asSequence() }
    // Direct @JmsListener results come first, then those nested in @JmsListeners.
    return listenerSeq + listenerContainersSeq
  }

  fun hasSpringJmsLibrary(project: Project): Boolean {
    return JavaLibraryUtil.hasLibraryJar(project, SPRING_JMS_MAVEN)
  }

  // ---------- //
  //  Kafka     //
  // ---------- //

  fun getKafkaListeners(project: Project): Sequence<SpringKafkaListener> {
    // The Kafka search follows the same two-search pattern, keyed to @KafkaListener and its own
    // cache entries.
    val listenerSeq = JamCachedSearchUtils.sequenceJamMethodsWithLibsCache(
      ScopedCacheValueHolders.asCacheValueHolder(project),
      KAFKA_LISTENER_CACHE_KEY,
      SpringKafkaListener.REPEATABLE_ANNO_JAM_KEY,
      "org.springframework.kafka.annotation.KafkaListener"
    )
    val listenerContainersSeq = JamCachedSearchUtils.sequenceJamMethodsWithLibsCache(
      ScopedCacheValueHolders.asCacheValueHolder(project),
      KAFKA_LISTENERS_CACHE_KEY,
      SpringKafkaListeners.META, "org.springframework.kafka.annotation.KafkaListeners"
    ).filter { it.isValid }
      .flatMap { it.listeners.asSequence() }
    // Direct @KafkaListener results come first, then those nested in @KafkaListeners.
    return listenerSeq + listenerContainersSeq
  }

  fun hasSpringKafkaLibrary(project: Project): Boolean {
    return JavaLibraryUtil.hasLibraryJar(project, SPRING_KAFKA_MAVEN)
  }

  // common

  @JvmStatic
  @Contract(value = "null -> false", pure = true)
  fun isKnownDestination(mqDestination: String?): Boolean {
    // For example, "orders" gives true, "${queue.name}" gives false, and null, "" or "  " give
    // false, which matches the null -> false contract.
    return !mqDestination.isNullOrBlank() && !hasPlaceholders(mqDestination)
  }

  @JvmStatic
  fun hasPlaceholders(mqDestination: String): Boolean {
    // Both the ${...} and #{...} forms count. The dollar sign is escaped so Kotlin does not read
    // it as a string template.
    return hasPlaceholders(mqDestination, "\${", "}") ||
           hasPlaceholders(mqDestination, "#{", "}")
  }

  @JvmStatic
  private fun hasPlaceholders(mqDestination: String, prefix: String, suffix: String): Boolean {
    // A placeholder exists as soon as at least one prefix..suffix range is found in the string.
    return PlaceholderTextRanges.getPlaceholderRanges(mqDestination, prefix, suffix).isNotEmpty()
  }

  @JvmStatic
  fun collectDestination(element: JamStringAttributeElement<String>, mqType: MQType, collector: MutableList<MQDestinationAnchor>) {
    // If the attribute has no PSI or no string value, nothing is added, so callers can pass every
    // attribute without checking it first.
    val psi = element.psiElement ?: return
    val name = element.stringValue ?: return
    // Every anchor built here is recorded with the receive access type.
    collector.add(MQDestinationAnchor(MQDestination(mqType, name), psi, MQAccessTypes.RECEIVE_TYPE))
  }

  // caches
  // listeners
  private val JMS_LISTENER_CACHE_KEY = CacheKeyPair<List<SpringJmsListener>>("SPRING_JMS_LISTENER")
  /**
   * Each key id is distinct, so the single-annotation results and the container results never
   * share a cache entry.
   */
  private val JMS_LISTENERS_CACHE_KEY = CacheKeyPair<List<SpringJmsListeners>>("SPRING_JMS_LISTENERS")

  /**
   * Kafka keys follow the same LISTENER/LISTENERS split.
   */
  private val KAFKA_LISTENER_CACHE_KEY = CacheKeyPair<List<SpringKafkaListener>>("SPRING_KAFKA_LISTENER")
  private val KAFKA_LISTENERS_CACHE_KEY = CacheKeyPair<List<SpringKafkaListeners>>("SPRING_KAFKA_LISTENERS")

  /**
   * RabbitMQ keys follow the same split and are used by getRabbitListeners.
   */
  private val RABBIT_LISTENER_CACHE_KEY = CacheKeyPair<List<SpringRabbitListener>>("SPRING_RABBIT_LISTENER")
  private val RABBIT_LISTENERS_CACHE_KEY = CacheKeyPair<List<SpringRabbitListeners>>("SPRING_RABBIT_LISTENERS")

}
