/*
 * Tests how RabbitMQ destinations are found. project() builds a fresh project with one module that
 * has spring-rabbit and writes the given Java sources under src/main/java. The first test checks
 * how the destination type of new Binding(...) is chosen from its second argument. The second test
 * checks listeners, both direct and inside a container, and the destinations collected from them.
 */
package com.intellij.spring.messaging

import com.intellij.microservices.jvm.mq.MQAccessTypes
import com.intellij.microservices.jvm.mq.MQDestinationAnchor
import com.intellij.microservices.jvm.mq.MQResolver
import com.intellij.microservices.jvm.mq.MQTypes
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.spring.messaging.providers.SpringMQUtils
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpringMessagingTest : TestApplication() {
  private fun project(vararg files: Pair<String, String>): com.intellij.openapi.project.Project {
    val project = ProjectImpl(app, dir)
    val module = ModuleManager.getInstance(project).addModule(ModuleImpl("app", project))
    ModuleRootManager.getInstance(module).addLibrary("org.springframework.amqp:spring-rabbit:3.1.0")
    // trimIndent removes the shared indentation of the raw source strings before each file is
    // added.
    files.forEach { (path, text) -> PsiManagerImpl.getInstance(project).addFile("/app/src/main/java/$path", text.trimIndent(), module) }
    return project
  }

  @Test
  fun `the destinations of Binding constructions, by the kind the second argument names`() {
    // Only the DestinationType enum of Binding is declared here. The three config methods cover a
    // QUEUE constant, an EXCHANGE constant and a value unknown until run time.
    val project = project("org/springframework/amqp/core/Binding.java" to """
      package org.springframework.amqp.core;
      public class Binding { public enum DestinationType { QUEUE, EXCHANGE } }
    """, "shop/Config.java" to """
      package shop;
      import org.springframework.amqp.core.Binding;
      class Config {
        Binding orders() { return new Binding("orders", Binding.DestinationType.QUEUE, "shop", "order.*", null); }
        Binding audit() { return new Binding("audit", Binding.DestinationType.EXCHANGE, "shop", "#", null); }
        Binding other(Binding.DestinationType type) { return new Binding("other", type, "shop", "#", null); }
      }
    """)

    val all = MQResolver.getVariants(project, MQTypes.RABBIT_MQ_TYPE).map { it.destination.name to it.destination.type }
    // QUEUE gives the queue type and EXCHANGE the exchange type. The parameter gives only the
    // general RabbitMQ type. The results keep declaration order.
    assertEquals(listOf("orders" to MQTypes.RABBIT_MQ_QUEUE_TYPE, "audit" to MQTypes.RABBIT_MQ_EXCHANGE_TYPE, "other" to MQTypes.RABBIT_MQ_TYPE), all)
    // A query for queues returns the general-typed "other" along with "orders", and leaves out the
    // exchange "audit".
    assertEquals(listOf("orders", "other"), MQResolver.getVariants(project, MQTypes.RABBIT_MQ_QUEUE_TYPE).map { it.destination.name })
    // Bindings neither send nor receive, so their access type is unknown.
    assertTrue(MQResolver.getVariants(project, MQTypes.RABBIT_MQ_TYPE).all { it.accessType == MQAccessTypes.UNKNOWN_TYPE })
  }

  @Test
  fun `the RabbitMQ listeners, repeated and in their container, and the destinations they receive from`() {
    // ${'$'} writes a literal dollar sign, so the Java source gets the placeholder ${audit.queue}.
    val project = project("shop/Listeners.java" to """
      package shop;
      import org.springframework.amqp.rabbit.annotation.*;
      class Listeners {
        @RabbitListener(queues = {"orders", "${'$'}{audit.queue}"}) void orders(String m) {}
        @RabbitListeners({@RabbitListener(queues = "a"), @RabbitListener(queues = "b")}) void both(String m) {}
      }
    """)

    val listeners = SpringMQUtils.getRabbitListeners(project).toList()
    // The direct listener counts once, and the container counts once for each of its two nested
    // listeners.
    assertEquals(listOf("orders", "both", "both"), listeners.map { it.method?.name })
    val anchors = mutableListOf<MQDestinationAnchor>()
    // The placeholder is filtered out here, which is why only orders, a and b are collected.
    listeners.flatMap { it.destinations }.filter { SpringMQUtils.isKnownDestination(it.stringValue) }
      .forEach { SpringMQUtils.collectDestination(it, MQTypes.RABBIT_MQ_QUEUE_TYPE, anchors) }
    assertEquals(listOf("orders", "a", "b"), anchors.map { it.destination.name })
    // Destinations taken from listeners are recorded as received from.
    assertTrue(anchors.all { it.accessType == MQAccessTypes.RECEIVE_TYPE })
    assertTrue(SpringMQUtils.hasSpringAmqpLibrary(project))
    assertFalse(SpringMQUtils.hasSpringKafkaLibrary(project))
    // A #{...} expression is not a known destination either.
    assertFalse(SpringMQUtils.isKnownDestination("#{queue.name}"))
  }
}
