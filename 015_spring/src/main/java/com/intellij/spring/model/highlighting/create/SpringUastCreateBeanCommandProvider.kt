/*
 * Offers a Spring bean-creation command for the name reference just before the caret. It returns
 * an empty list when no element or expression is found, or when the expression is not applicable.
 * Otherwise it returns one command, built from the first creatable template that matches the
 * expression.
 */
package com.intellij.spring.model.highlighting.create

import com.intellij.codeInsight.completion.command.CommandCompletionProviderContext
import com.intellij.codeInsight.completion.command.CommandProvider
import com.intellij.codeInsight.completion.command.CompletionCommand
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.spring.templates.SpringTemplateProvider

class SpringUastCreateBeanCommandProvider : CommandProvider {
    override fun getCommands(context: CommandCompletionProviderContext): List<CompletionCommand> {
        val contextElement = context.psiFile.findElementAt(context.offset - 1) ?: return emptyList()

        val expression = getExpression(contextElement) ?: return emptyList()

        val module = ModuleUtilCore.findModuleForPsiElement(contextElement)

        if (!isApplicableExpression(expression)) {
            return emptyList();
        }
        val templates = SpringTemplateProvider.getTemplates(module).filter { it.canCreateFromReference };

        val matchedTemplateCommand = templates
                .firstOrNull { isApplicable(it, expression) }
                ?.let {
                    SpringCreatePostfixCommand(SpringCreatePostfixCommandContext(it,
                            module,
                            expression.identifier))
                }

        // Always exactly one entry here; without a match, the null-template command leaves the
        // template choice to the user at execution time.
        return listOf(matchedTemplateCommand ?: SpringCreatePostfixCommand(
                SpringCreatePostfixCommandContext(null,
                        module,
                        expression.identifier)))
    }
}
