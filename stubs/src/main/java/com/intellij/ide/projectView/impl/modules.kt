// Stand-in for the host's module groups and module contexts of project-view selections.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/** A group of modules by its path of group names. */
data class ModuleGroup(val groupPath: List<String>) {
  companion object {
    @JvmField
    val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey.create("moduleGroup.array")
  }
}

/** The module a selected value stands for, if it is a module. */
fun moduleContext(project: Project, value: Any?): Module? = (value as? Module)?.takeIf { it.project == project }

fun moduleContexts(project: Project, values: Array<Any>): List<Module> = values.mapNotNull { moduleContext(project, it) }
