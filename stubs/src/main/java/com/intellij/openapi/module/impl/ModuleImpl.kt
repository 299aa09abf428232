// Stand-in for the host's module: what the launcher and tests hand in as a module of a project.
package com.intellij.openapi.module.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

class ModuleImpl(private val name: String, private val project: Project) : UserDataHolderBase(), Module {
  override fun getName(): String = name

  override fun getProject(): Project = project

  override fun toString(): String = "Module(name=$name)"
}
