// Stand-in for the microservices plugin's message queues: kinds of destinations, how they are accessed, the destinations
// code names, and the resolvers (extension point microservices.mqResolver, of a project) that find them.
package com.intellij.microservices.jvm.mq

import com.intellij.microservices.jvm.callsites.CallSite
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement

/** A kind of destination; a kind fits the kind it refines ([parent]) and those that refine it. */
data class MQType(val name: String, val parent: MQType? = null) {
  fun isCompatibleWith(other: MQType): Boolean = this == other || this == other.parent || other == parent
}

object MQTypes {
  @JvmField val RABBIT_MQ_TYPE: MQType = MQType("RabbitMQ")
  @JvmField val RABBIT_MQ_QUEUE_TYPE: MQType = MQType("RabbitMQ queue", RABBIT_MQ_TYPE)
  @JvmField val RABBIT_MQ_EXCHANGE_TYPE: MQType = MQType("RabbitMQ exchange", RABBIT_MQ_TYPE)
}

/** How code uses a destination. */
data class MQAccessType(val name: String) {
  companion object {
    @JvmField val KEY: Key<MQAccessType> = Key.create("MQAccessType")
  }
}

object MQAccessTypes {
  @JvmField val RECEIVE_TYPE: MQAccessType = MQAccessType("receive")
  @JvmField val SEND_TYPE: MQAccessType = MQAccessType("send")
  @JvmField val UNKNOWN_TYPE: MQAccessType = MQAccessType("unknown")
}

data class MQDestination(val type: MQType, val name: String)

/** A destination named at [psiElement], used as [accessType]. */
data class MQDestinationAnchor(val destination: MQDestination, val psiElement: PsiElement, val accessType: MQAccessType)

interface MQTargetInfo {
  val destination: MQDestination
  val accessType: MQAccessType
}

/** A destination named by the argument of a call site. */
class CallSiteMQTargetInfo(val callSite: CallSite, type: MQType, override val accessType: MQAccessType) : MQTargetInfo {
  override val destination: MQDestination = MQDestination(type, callSite.value ?: "")
}

interface MQResolver {
  fun getSupportedTypes(): List<MQType>

  fun getVariants(typeHint: MQType): Iterable<MQTargetInfo>

  companion object {
    val EP_NAME: ExtensionPointName<MQResolver> = ExtensionPointName("com.intellij.microservices.mqResolver")

    /** The destinations of [type] that the resolvers of [project] supporting it find. */
    fun getVariants(project: Project, type: MQType): List<MQTargetInfo> =
      EP_NAME.getExtensions(project).filter { r -> r.getSupportedTypes().any { it.isCompatibleWith(type) } }.flatMap { it.getVariants(type) }
  }
}
