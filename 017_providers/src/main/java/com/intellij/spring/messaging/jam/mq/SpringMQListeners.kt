/*
 * Models Spring messaging listener annotations on methods for JAM and SEM. Each listener wraps one
 * RabbitListener, JmsListener or KafkaListener annotation and reads its destinations from the
 * attribute of its kind. The container classes wrap a method that carries the plural container
 * annotation and build one listener for each annotation nested in its value. The contributor
 * registers one provider for each kind under that kind's key, and these yield only annotations
 * placed directly on a method.
 */
package com.intellij.spring.messaging.jam.mq

import com.intellij.jam.JamElement
import com.intellij.jam.JamStringAttributeElement
import com.intellij.jam.reflect.JamAnnotationAttributeMeta
import com.intellij.jam.reflect.JamAnnotationMeta
import com.intellij.jam.reflect.JamAttributeMeta
import com.intellij.jam.reflect.JamMethodMeta
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElementRef
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.semantic.SemContributor
import com.intellij.semantic.SemKey
import com.intellij.semantic.SemRegistrar

/**
 * The container names add an "s" to these names, so the Rabbit container is
 * org.springframework.amqp.rabbit.annotation.RabbitListeners.
 */
private const val RABBIT = "org.springframework.amqp.rabbit.annotation.RabbitListener"
private const val JMS = "org.springframework.jms.annotation.JmsListener"
private const val KAFKA = "org.springframework.kafka.annotation.KafkaListener"

/** A listener annotation on a method: the destinations its attribute [destinationAttribute] names. */
abstract class SpringMQListener(val annotation: PsiAnnotation, destinationAttribute: String) : JamElement {
  /**
   * Reads the attribute as a collection of string elements, so a single value such as queues = "a"
   * and an array both give elements.
   */
  private val destinationMeta = JamAttributeMeta.collectionString(destinationAttribute)

  /**
   * The nearest enclosing method, or null when the annotation has none.
   */
  val method: PsiMethod? get() = PsiTreeUtil.getParentOfType(annotation, PsiMethod::class.java)

  /**
   * Computed anew on each access from the annotation itself.
   */
  val destinations: List<JamStringAttributeElement<String>> get() = destinationMeta.getJam(PsiElementRef.real(annotation))
}

/** @RabbitListener: the queues it receives from. */
class SpringRabbitListener(annotation: PsiAnnotation) : SpringMQListener(annotation, "queues") {
  companion object {
    /**
     * The key under which SpringMessagingSemContributor registers single Rabbit listener
     * annotations.
     */
    @JvmField val REPEATABLE_ANNO_JAM_KEY: SemKey<SpringRabbitListener> = SemKey.createKey("SpringRabbitListener")
  }
}

/** @JmsListener: the destination it receives from. */
class SpringJmsListener(annotation: PsiAnnotation) : SpringMQListener(annotation, "destination") {
  companion object {
    @JvmField val REPEATABLE_ANNO_JAM_KEY: SemKey<SpringJmsListener> = SemKey.createKey("SpringJmsListener")
  }
}

/** @KafkaListener: the topics it receives from. */
class SpringKafkaListener(annotation: PsiAnnotation) : SpringMQListener(annotation, "topics") {
  companion object {
    @JvmField val REPEATABLE_ANNO_JAM_KEY: SemKey<SpringKafkaListener> = SemKey.createKey("SpringKafkaListener")
  }
}

/** The container annotation of repeated listeners on [ref]'s method, and the listeners it holds. */
abstract class SpringMQListeners<T : SpringMQListener>(private val ref: PsiElementRef<PsiMethod>, container: String, listener: String,
                                                      create: (PsiAnnotation) -> T) : JamElement {
  private val containerMeta = JamAnnotationMeta(container)
  /**
   * Turns each annotation nested in the container's value into a listener through create. The !!
   * requires each nested annotation to still have its PSI element.
   */
  private val valueMeta: JamAnnotationAttributeMeta.Collection<T> =
    JamAttributeMeta.annoCollection("value", JamAnnotationMeta(listener)) { create(it.psiElement!!) }

  /**
   * True only while the method is valid and still carries the container annotation.
   */
  val isValid: Boolean get() = ref.psiElement?.isValid == true && ref.psiElement?.let { containerMeta.getAnnotation(it) } != null

  /**
   * Empty when the method is gone. Otherwise it holds one listener for each nested annotation.
   */
  val listeners: List<T> get() = ref.psiElement?.let { valueMeta.getJam(containerMeta.getAnnotationRef(it)) }.orEmpty()
}

class SpringRabbitListeners(ref: PsiElementRef<PsiMethod>) :
  SpringMQListeners<SpringRabbitListener>(ref, "${RABBIT}s", RABBIT, ::SpringRabbitListener) {
  companion object {
    /**
     * Builds the container model from a method reference through the constructor.
     */
    @JvmField val META: JamMethodMeta<SpringRabbitListeners> = JamMethodMeta(null, ::SpringRabbitListeners)
  }
}

class SpringJmsListeners(ref: PsiElementRef<PsiMethod>) : SpringMQListeners<SpringJmsListener>(ref, "${JMS}s", JMS, ::SpringJmsListener) {
  companion object {
    @JvmField val META: JamMethodMeta<SpringJmsListeners> = JamMethodMeta(null, ::SpringJmsListeners)
  }
}

class SpringKafkaListeners(ref: PsiElementRef<PsiMethod>) :
  SpringMQListeners<SpringKafkaListener>(ref, "${KAFKA}s", KAFKA, ::SpringKafkaListener) {
  companion object {
    @JvmField val META: JamMethodMeta<SpringKafkaListeners> = JamMethodMeta(null, ::SpringKafkaListeners)
  }
}

/** Registers the listener of each listener annotation on a method. */
class SpringMessagingSemContributor : SemContributor() {
  override fun registerSemProviders(registrar: SemRegistrar, project: Project) {
    // The listener is built first and then dropped unless the name matches exactly and the
    // annotation sits in a method's modifier list. An annotation nested in a container, or on a
    // parameter, fails the parent check.
    fun <T> register(key: SemKey<T>, name: String, create: (PsiAnnotation) -> T) =
      registrar.registerSemElementProvider(key, PsiAnnotation::class.java) { a -> create(a).takeIf { a.qualifiedName == name && a.parent?.parent is PsiMethod } }
    register(SpringRabbitListener.REPEATABLE_ANNO_JAM_KEY, RABBIT, ::SpringRabbitListener)
    register(SpringJmsListener.REPEATABLE_ANNO_JAM_KEY, JMS, ::SpringJmsListener)
    register(SpringKafkaListener.REPEATABLE_ANNO_JAM_KEY, KAFKA, ::SpringKafkaListener)
  }
}
