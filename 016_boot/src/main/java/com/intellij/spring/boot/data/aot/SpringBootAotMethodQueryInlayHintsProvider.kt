/*
 * Builds the collector that places AOT query hints in a file, handing it the editor and the AOT
 * JSON data found for the file's module.
 */
package com.intellij.spring.boot.data.aot

import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiFile
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElementOfType

/** Shows above each Spring Data repository method the query that the AOT-generated `<Repository>.json` gives it. */
class SpringBootAotMethodQueryInlayHintsProvider : InlayHintsProvider<NoSettings> {
  override val key: SettingsKey<NoSettings> get() = INLAY_HINT_KEY

  override fun createSettings(): NoSettings = NoSettings()

  override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector? {
    // A file that UAST cannot convert gets no collector, so it shows no hints.
    val uFile = file.toUElementOfType<UFile>() ?: return null
    val module = ModuleUtilCore.findModuleForPsiElement(file)
    // A file outside any module still gets a collector, but with no AOT data, so no hints appear.
    return SpringBootAotMethodQueryInlayHintsCollector(editor, module?.let { getAotJsons(uFile, it) }.orEmpty())
  }
}
