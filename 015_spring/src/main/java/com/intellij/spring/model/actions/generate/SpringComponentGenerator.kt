package com.intellij.spring.model.actions.generate

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.IncorrectOperationException

/** Creates the file of the component template [templateName] ("Spring Service.java") for a class [name] in a folder. */
open class SpringComponentGenerator(private val project: Project, private val templateName: String) {
  open fun generate(name: String, dir: PsiDirectory): PsiElement {
    val template = FileTemplateManager.getInstance(project).getTemplate(templateName)
                   ?: throw IncorrectOperationException("No file template $templateName")
    // No extra template properties are passed; the class name is the only input.
    return FileTemplateUtil.createFromTemplate(template, name, emptyMap(), dir)
  }
}
