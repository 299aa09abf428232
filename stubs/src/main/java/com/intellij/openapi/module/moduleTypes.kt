// Stand-in for the host's kinds of modules.
package com.intellij.openapi.module

open class ModuleType<T>(val id: String)

object StdModuleTypes {
  @JvmField
  val JAVA = ModuleType<Any>("JAVA_MODULE")
}
