package com.intellij.spring.model.highlighting.create

import com.intellij.openapi.module.Module
import com.intellij.spring.templates.SpringFileTemplateDescriptor

/** What a "create bean" command creates: from [template] (or one the user picks), in [module], for [identifier]. */
data class SpringCreatePostfixCommandContext(val template: SpringFileTemplateDescriptor?, val module: Module?, val identifier: String)
