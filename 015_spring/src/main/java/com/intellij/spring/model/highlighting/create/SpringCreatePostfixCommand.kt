/*
 * Defines a completion command that creates a Spring bean for the name reference just before the
 * caret. Its icon and display text come from the context's template, falling back to a generic
 * bean icon and default name when the template is null. On execution it resolves the reference and
 * derives a class name by capitalizing it. It then either creates the bean at once with the known
 * template, or first asks the user to pick an injectable template and then creates the bean under
 * the chosen name.
 */
package com.intellij.spring.model.highlighting.create

import com.intellij.codeInsight.completion.command.CompletionCommand
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.spring.SpringApiIcons
import com.intellij.spring.SpringBundle
import com.intellij.spring.model.actions.selectTemplate
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import com.intellij.spring.templates.SpringTemplateProvider
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.USimpleNameReferenceExpression
import javax.swing.Icon

class SpringCreatePostfixCommand(val commandContext: SpringCreatePostfixCommandContext) : CompletionCommand() {
    override val icon: Icon

    init {
        icon = commandContext.template?.icon ?: SpringApiIcons.AbstractBean
    }

    override val synonyms: List<String> = listOf("Autowire");

    override val presentableName: String = SpringBundle.message("spring.create.bean.dependency.fix.text",
                commandContext.identifier.capitalize(),
                commandContext.template?.displayName?.lowercase() ?: SpringBundle.message("spring.create.bean.dependency.default.name").lowercase())

    override fun execute(offset: Int, psiFile: PsiFile, editor: Editor?) {
        // Looks one character left of the offset, so a caret placed right after the identifier
        // still finds it; the command quietly does nothing without an element or an editor.
        val context = psiFile.findElementAt(offset - 1) ?: return
        if (editor == null) return

        val expression = getExpression(context) ?: return
        val beanName = expression.identifier
        // Example: the identifier userService yields the suggested class name UserService.
        var beanClassName: String = beanName.capitalize()

        if (commandContext.template != null) {
            processBeanCreation(expression, context, commandContext.template, editor, beanName, beanClassName, "postfix")
        }
        else {
            // No template known yet: let the user pick one of the injectable templates
            val templates = SpringTemplateProvider.getTemplates(commandContext.module).filter { it.isInjectable }
            // The selection callback runs later, so a smart pointer is kept and re-resolved there;
            // if the expression no longer resolves, no bean is created.
            val expressionPointer = UastSmartPointer(expression, USimpleNameReferenceExpression::class.java)
            selectTemplate(context.project, commandContext.module, context.containingFile, beanClassName, templates) { template: SpringFileTemplateDescriptor, name: String ->
                val uExpression = expressionPointer.element
                if (uExpression != null) {
                    processBeanCreation(uExpression, context, template, editor, beanName, name, "postfix");
                }
            }
        }
    }


}
