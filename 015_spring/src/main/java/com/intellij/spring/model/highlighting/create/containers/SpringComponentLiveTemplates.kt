/*
 * Picks live templates for in-file creation: findTemplate resolves a reference, isAccepted filters
 * it for the spot.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateSettings

/**
 * Rejects disabled templates, and non-selection templates when surrounding a selection.
 */
internal fun isAccepted(template: TemplateImpl,
                       actionContext: TemplateActionContext,
                       applicableContextTypes: Set<TemplateContextType>): Boolean =
  !template.isDeactivated && (!actionContext.isSurrounding || template.isSelectionTemplate) && TemplateManagerImpl.isApplicable(
    template, applicableContextTypes)

// Live template references have the form "group/name"
internal fun findTemplate(liveTemplate: String): TemplateImpl? {
  if (!liveTemplate.contains("/"))
    return null
  // "spring/bean" gives group spring and name bean; "a/b/c" uses only a and b.
  val list = liveTemplate.split("/")

  val group = list[0]
  val name = list[1]

  // Null when that group has no template of that name.
  return TemplateSettings.getInstance().getTemplate(name, group)
}
