package com.intellij.spring.model.actions.generate

import com.intellij.microservices.jvm.inject.InjectionConstructorHandler
import com.intellij.microservices.jvm.inject.InjectionDescriptor
import com.intellij.microservices.jvm.inject.InjectionType
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil
import com.intellij.spring.CommonSpringModel
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.util.Processor
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

internal const val AUTOWIRED = "org.springframework.beans.factory.annotation.Autowired"

/** The kinds of injection offered for a bean. */
val DEFAULT_AUTOWIRING_TYPES: List<InjectionType> = listOf(InjectionType.FIELD, InjectionType.CONSTRUCTOR, InjectionType.SETTER)

/** The template (its display name) and the class name that Generate runs directly, when a caller gives them. */
val SPRING_TEMPLATE_KEY: DataKey<String> = DataKey.create("spring.component.template")
val SPRING_CLASS_NAME_KEY: DataKey<String> = DataKey.create("spring.component.class.name")

/** The constructor Spring injects through: the @Autowired one, else the only one. */
val SPRING_CONSTRUCTOR_HANDLER: InjectionConstructorHandler = InjectionConstructorHandler { uClass ->
  val constructors = uClass.javaPsi.constructors
  (constructors.firstOrNull { it.hasAnnotation(AUTOWIRED) } ?: constructors.singleOrNull())?.toUElementOfType<UMethod>()
}

/**
 * How [bean] is injected into [uClass] as [type]: under [name] (else the bean's), as [injectedType] (else the bean's type),
 * @Autowired where Spring needs it and with @Qualifier where another bean of [model] has that type too.
 */
fun getBeanDescriptor(bean: SpringBeanPointer<*>, model: CommonSpringModel, project: Project, uClass: UClass, type: InjectionType,
                      name: String?, injectedType: PsiType?): InjectionDescriptor? {
  // Null when neither an injected type nor a bean type is known, or when no name is known.
  val beanType = injectedType ?: bean.effectiveBeanTypes.firstOrNull() ?: return null
  val injectedName = name ?: bean.name ?: return null
  val typeName = (beanType as? PsiClassType)?.rawType()?.canonicalText
  var sameType = 0
  // Counts the beans whose class inherits the raw type, this bean included and libraries left out;
  // a type that is not a class counts none.
  model.processAllBeans(Processor { if (typeName != null && InheritanceUtil.isInheritor(it.beanClass, typeName)) sameType++; true }, false)
  val annotations = mutableListOf<String>()
  // Only field and setter injection get @Autowired; the constructor handler picks the @Autowired
  // or only constructor.
  if (type == InjectionType.FIELD || type == InjectionType.SETTER) annotations += AUTOWIRED
  // A qualifier only when another bean has the type, this one is not primary and the injected name
  // differs. E.g. with two DataSource beans, injecting "main" as "ds" adds @Qualifier("main").
  if (sameType > 1 && !bean.springBean.isPrimary && bean.name != null && bean.name != injectedName &&
      type in listOf(InjectionType.FIELD, InjectionType.SETTER, InjectionType.CONSTRUCTOR, InjectionType.CONFIGURATION_METHOD)) {
    annotations += "org.springframework.beans.factory.annotation.Qualifier(\"${bean.name}\")"
  }
  return InjectionDescriptor(injectedName, beanType, annotations)
}

/** Shows a kind of injection by its name. */
class InjectTypeRenderer : DefaultListCellRenderer() {
  /**
   * Values other than injection types show as they are.
   */
  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    super.getListCellRendererComponent(list, (value as? InjectionType)?.presentableText ?: value, index, isSelected, cellHasFocus)
}
