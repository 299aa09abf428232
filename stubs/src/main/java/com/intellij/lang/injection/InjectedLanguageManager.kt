// Stand-in for the host's manager of injected languages: the files that the injectors of the multiHostInjector point make
// of the text of a string host.
package com.intellij.lang.injection

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiLanguageInjectionHost

class InjectedLanguageManager private constructor(private val project: Project) {
  private class Place(val prefix: String?, val suffix: String?, val host: PsiLanguageInjectionHost, val range: TextRange) :
    PsiLanguageInjectionHost.Shred

  /** Hands [visitor] each file that an injector injects into [host], built from the text of its places. */
  fun enumerate(host: PsiElement, visitor: PsiLanguageInjectionHost.InjectedPsiVisitor) {
    if (host !is PsiLanguageInjectionHost) return
    val registrar = object : MultiHostRegistrar {
      var language: Language? = null
      val places = mutableListOf<Place>()

      override fun startInjecting(language: Language): MultiHostRegistrar = apply { this.language = language; places.clear() }

      override fun addPlace(prefix: String?, suffix: String?, host: PsiLanguageInjectionHost, rangeInsideHost: TextRange): MultiHostRegistrar =
        apply { places += Place(prefix, suffix, host, rangeInsideHost) }

      override fun doneInjecting() {
        val text = places.joinToString("") { (it.prefix ?: "") + it.range.substring(it.host.text) + (it.suffix ?: "") }
        visitor.visit(PsiFileFactory.getInstance(project).createFileFromText("injected", language!!, text), places.toList())
      }
    }
    INJECTORS.extensionList.forEach { it.getLanguagesToInject(registrar, host) }
  }

  companion object {
    private val INJECTORS = ExtensionPointName<MultiHostInjector>("com.intellij.multiHostInjector")

    /**
     * A new manager on each call here; the host keeps one per project.
     */
    @JvmStatic
    fun getInstance(project: Project): InjectedLanguageManager = InjectedLanguageManager(project)
  }
}
