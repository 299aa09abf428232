package com.intellij.spring.templates

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import javax.swing.Icon

/** Gives the Spring component templates (extension point com.intellij.spring.templateProvider). */
interface SpringTemplateProvider {
  /**
   * module may be null, and providers are asked even then.
   */
  fun getTemplates(module: Module?): Collection<SpringFileTemplateDescriptor>

  /**
   * sortedByDescending is stable: equal priorities keep the providers' order.
   */
  companion object {
    // Must match the extension point's registered name, or no providers are found.
    val EP_NAME: ExtensionPointName<SpringTemplateProvider> = ExtensionPointName("com.intellij.spring.templateProvider")

    /** The templates of every provider for [module], highest priority first. */
    fun getTemplates(module: Module?): List<SpringFileTemplateDescriptor> =
      EP_NAME.extensionList.flatMap { it.getTemplates(module) }.sortedByDescending { it.priority }
  }
}

/**
 * A kind of Spring component: its file templates (New) and live templates (Generate), which class names it fits, the
 * source roots it is offered in, whether it can be created from an unresolved reference and injected, and an optional
 * handler that creates the class itself.
 */
class SpringFileTemplateDescriptor(
  val displayName: String,
  val icon: Icon,
  val fileTemplates: List<String>,
  val liveTemplates: List<String>,
  val templateMatcher: TemplateMatcher,
  val predictionsProvider: TemplatePredictionsProvider?,
  val priority: Int,
  val sourceSets: Set<JpsModuleSourceRootType<*>> = JavaModuleSourceRootTypes.SOURCES,
  val canCreateFromReference: Boolean = false,
  val isInjectable: Boolean = true,
  val templateHandler: TemplateHandler? = null,
)
