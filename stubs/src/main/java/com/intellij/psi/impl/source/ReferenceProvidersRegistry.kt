// Stand-in for the host's registry of reference providers: what the descriptors' reference contributors register.
package com.intellij.psi.impl.source

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext

object ReferenceProvidersRegistry {
  private val CONTRIBUTORS = ExtensionPointName<PsiReferenceContributor>("com.intellij.psi.referenceContributor")

  /** The references the registered providers whose pattern accepts [element] find in it. */
  @JvmStatic
  fun getReferences(element: PsiElement): Array<PsiReference> {
    val providers = mutableListOf<Pair<ElementPattern<out PsiElement>, PsiReferenceProvider>>()
    val registrar = PsiReferenceRegistrar { pattern, provider -> providers += pattern to provider }
    // Contributors register again on every call. The platform's registry keeps one registrar per
    // language.
    CONTRIBUTORS.extensionList.forEach { it.registerReferenceProviders(registrar) }
    return providers.flatMap { (pattern, provider) ->
      val context = ProcessingContext()
      if (pattern.accepts(element, context)) provider.getReferencesByElement(element, context).toList() else emptyList()
    }.toTypedArray()
  }
}
