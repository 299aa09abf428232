/*
 * Resolves RabbitMQ destinations from call sites that the collector finds for Binding, using
 * argument index 0. Each call site becomes a target typed as queue or exchange according to the
 * Binding.DestinationType constant passed for parameter 1. Targets whose type the hint does not
 * accept are dropped.
 */
package com.intellij.spring.messaging.providers

import com.intellij.lang.jvm.JvmField
import com.intellij.microservices.jvm.callsites.ArgumentCallSiteCollector
import com.intellij.microservices.jvm.mq.CallSiteMQTargetInfo
import com.intellij.microservices.jvm.mq.MQAccessType
import com.intellij.microservices.jvm.mq.MQAccessTypes
import com.intellij.microservices.jvm.mq.MQResolver
import com.intellij.microservices.jvm.mq.MQTargetInfo
import com.intellij.microservices.jvm.mq.MQType
import com.intellij.microservices.jvm.mq.MQTypes
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import kotlin.jvm.JvmStatic
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.tryResolve

class SpringRabbitBindingDestinationMQResolver(private val project: Project) : MQResolver {
  /**
   * RABBIT_MQ_TYPE is the fallback type when the destination kind cannot be determined.
   */
  override fun getSupportedTypes(): List<MQType> = listOf(MQTypes.RABBIT_MQ_QUEUE_TYPE, MQTypes.RABBIT_MQ_EXCHANGE_TYPE, MQTypes.RABBIT_MQ_TYPE)
  override fun getVariants(typeHint: MQType): Iterable<MQTargetInfo> {
    // The !! relies on the companion's putUserData, which stores UNKNOWN_TYPE when the collector
    // is created.
    return collector.getCallSitesSequence(project)
      .map { callSite ->
        CallSiteMQTargetInfo(callSite, getBindingDestinationType(callSite.psiElement), collector.getUserData(MQAccessType.KEY)!!)
      }
      .filter { typeHint.isCompatibleWith(it.destination.type) }
      .asIterable()
  }

  companion object {
    /**
     * Kept in the companion, so all resolver instances share this one collector and its id.
     */
    private val collector = ArgumentCallSiteCollector(
      "SPRING_RABBIT_BINDING_DESTINATION",
      "org.springframework.amqp.core.Binding", 0
    ).apply {
      putUserData(MQAccessType.KEY, MQAccessTypes.UNKNOWN_TYPE)
    }

    @JvmStatic
    fun getBindingDestinationType(usagePsi: PsiElement?): MQType =
      when ((usagePsi?.getUastParentOfType<UCallExpression>()?.getArgumentForParameter(1)?.tryResolve() as? JvmField)?.let {
        it to it.getContainingClass() } ?.takeIf {
        (_, clazz) -> "org.springframework.amqp.core.Binding.DestinationType" == clazz?.qualifiedName
      } ?.first?.name) {
        "EXCHANGE" -> MQTypes.RABBIT_MQ_EXCHANGE_TYPE
        "QUEUE" -> MQTypes.RABBIT_MQ_QUEUE_TYPE
        else -> MQTypes.RABBIT_MQ_TYPE
      }
  }
}
