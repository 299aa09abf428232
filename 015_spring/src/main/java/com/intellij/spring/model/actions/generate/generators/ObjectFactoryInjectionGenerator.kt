package com.intellij.spring.model.actions.generate.generators

import com.intellij.microservices.jvm.inject.InjectionConstructorHandler
import com.intellij.microservices.jvm.inject.InjectionDescriptor
import com.intellij.microservices.jvm.inject.InjectionGenerator
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.defaultInjectionGenerator
import com.intellij.microservices.jvm.inject.InjectionType
import com.intellij.psi.JavaPsiFacade
import com.intellij.spring.model.actions.generate.AUTOWIRED

/** Injects an ObjectFactory of the bean (for prototype beans: a new one per getObject()) as [type] injects a bean. */
class ObjectFactoryInjectionGenerator(private val type: InjectionType, private val handler: InjectionConstructorHandler) : InjectionGenerator {
  /**
   * This is looked up on every access rather than stored. It is null when no default generator
   * exists for [type], and then preparing and generating both report false.
   */
  private val generator get() = defaultInjectionGenerator(type, handler)

  override suspend fun prepare(context: InjectionGeneratorContext): Boolean = generator?.prepare(context) == true

  override suspend fun generate(context: InjectionGeneratorContext, descriptor: InjectionDescriptor): Boolean {
    // The type is made in the context of the target class so its name resolves there. A bean of
    // type Foo gives ObjectFactory<Foo>.
    val factoryType = JavaPsiFacade.getElementFactory(context.project)
      .createTypeFromText("org.springframework.beans.factory.ObjectFactory<${descriptor.type.canonicalText}>", context.uClass?.javaPsi)
    // The descriptor is made for the ObjectFactory kind: a factory field or setter needs @Autowired as a bean's does.
    val autowired = listOf(AUTOWIRED).takeIf { type == InjectionType.FIELD || type == InjectionType.SETTER }.orEmpty()
    // The descriptor's name and its own annotations are kept. Only the type is swapped for the
    // factory type.
    return generator?.generate(context, InjectionDescriptor(descriptor.name, factoryType, autowired + descriptor.annotations)) == true
  }
}
