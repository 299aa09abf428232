package com.intellij.spring.boot.model.logical

import com.intellij.openapi.module.Module
import com.intellij.psi.SmartPsiElementPointer

/** A group of config keys in a configuration file's logical structure: its prefix, its class and its keys. */
class ApplicationConfigLogicalGroup(
  val module: Module,
  val prefix: String?,
  val classPointer: SmartPsiElementPointer<*>?,
  val children: List<ApplicationConfigPropertyLogicalModel>,
)

/** A config key that a configuration file sets (or that its group declares), with its value. */
class ApplicationConfigPropertyLogicalModel(val name: String, val value: String?, val pointer: SmartPsiElementPointer<*>?)

/** The part of a configuration file that applies to [profile]. */
class ApplicationPropertiesLogicalSpringProfile(val profile: String, val children: List<Any>)
