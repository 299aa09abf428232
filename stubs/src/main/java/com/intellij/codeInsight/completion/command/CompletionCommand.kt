// Stand-in for the host's command completion: commands offered after the caret (extension point
// codeInsight.completion.command.provider), each with a name and an action run at the offset.
package com.intellij.codeInsight.completion.command

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile
import javax.swing.Icon

abstract class CompletionCommand {
  abstract val presentableName: String
  open val icon: Icon? get() = null
  open val synonyms: List<String> get() = emptyList()

  abstract fun execute(offset: Int, psiFile: PsiFile, editor: Editor?)
}

data class CommandCompletionProviderContext(val psiFile: PsiFile, val offset: Int, val editor: Editor?)

interface CommandProvider {
  fun getCommands(context: CommandCompletionProviderContext): List<CompletionCommand>

  companion object {
    val EP_NAME: ExtensionPointName<CommandProvider> = ExtensionPointName("com.intellij.codeInsight.completion.command.provider")
  }
}
