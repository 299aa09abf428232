package com.intellij.spring

import com.intellij.microservices.jvm.completion.beans.ClassAccessInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

/** Tells whether a bean class can be reached from a class that would have it injected (module systems and the like). */
interface SpringClassAccessInfoProvider {
  /**
   * The provider is asked only for modules for which this returns true.
   */
  fun isApplicable(module: Module): Boolean

  fun getAccessInfo(sourceClass: PsiClass, targetClass: PsiClass): ClassAccessInfo?

  companion object {
    // Providers are registered under this extension point name.
    @JvmField
    val EP_NAME: ExtensionPointName<SpringClassAccessInfoProvider> = ExtensionPointName("com.intellij.spring.classAccessInfoProvider")
  }
}
