// Stand-in for the host's copy, cut and paste of PSI elements: the copied or cut elements are kept on the host's
// clipboard; pasting adds copies of them to the target folder and, after a cut, deletes them.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import javax.swing.JComponent

abstract class CopyPasteDelegator(private val project: Project, private val keyReceiver: JComponent) {
  protected abstract fun getSelectedElements(): Array<PsiElement>

  val copyProvider: CopyProvider = object : CopyProvider {
    override fun performCopy(dataContext: DataContext) = put(getSelectedElements().toList(), cut = false)
    override fun isCopyEnabled(dataContext: DataContext): Boolean = getSelectedElements().isNotEmpty()
  }

  val cutProvider: CutProvider = object : CutProvider {
    override fun performCut(dataContext: DataContext) = put(getSelectedElements().toList(), cut = true)
    override fun isCutEnabled(dataContext: DataContext): Boolean = getSelectedElements().isNotEmpty()
  }

  val pasteProvider: PasteProvider = object : PasteProvider {
    // The host hands a paste to its copy and move refactorings, with their dialogs; here
    // target.add and delete are called directly, with no dialog.
    override fun performPaste(dataContext: DataContext) {
      val target = dataContext.getData(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) as? PsiDirectory ?: return
      val (elements, cut) = synchronized(clipboard) { clipboard.toList() to wasCut.also { if (it) clipboard.clear() } }
      elements.forEach { target.add(it) }
      if (cut) elements.forEach { it.delete() }
    }

    override fun isPasteEnabled(dataContext: DataContext): Boolean =
      synchronized(clipboard) { clipboard.isNotEmpty() } && dataContext.getData(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) is PsiDirectory
  }

  companion object {
    private val clipboard = ArrayList<PsiElement>()
    private var wasCut = false

    private fun put(elements: List<PsiElement>, cut: Boolean) = synchronized(clipboard) {
      clipboard.clear()
      clipboard += elements
      wasCut = cut
    }
  }
}
