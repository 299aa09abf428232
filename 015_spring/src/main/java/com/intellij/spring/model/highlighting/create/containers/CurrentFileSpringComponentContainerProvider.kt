/*
 * Offers the file being edited as a container for new Spring components. isApplicable finds the
 * UAST class around the context element and checks live-template context types at the offset just
 * after that class. It accepts if any of the template's live templates is found and passes
 * isAccepted. getContainers, in a read action, returns one InFileSpringComponentContainer unless
 * the file has no directory or lies in test sources.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.application.readAction
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.util.endOffset
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.create.SpringComponentContainerProvider
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

/**
 * Returns the current file container if applicable.
 */
class CurrentFileSpringComponentContainerProvider : SpringComponentContainerProvider {

  override suspend fun getContainers(context: SpringComponentContainerProvider.Context): Collection<SpringComponentContainer> = readAction {
    val psiFile = context.psiFile ?: return@readAction emptyList()
    val contextDirectory = psiFile.containingDirectory ?: return@readAction emptyList()

    // Files in test source content never get an in-file container.
    if (ProjectFileIndex.getInstance(context.project).isInTestSourceContent(contextDirectory.virtualFile)) return@readAction emptyList()

    LOG.debug("Creating InFileSpringComponentContainer for file: ${psiFile.name}")

    listOf(InFileSpringComponentContainer(context, psiFile))
  }

  override fun isApplicable(context: SpringComponentContainerProvider.Context): Boolean {
    LOG.debug("Checking if CurrentFileSpringComponentContainerProvider is applicable")
    val template = context.template
    val contextElement = context.context
    val psiFile = contextElement?.containingFile ?: run {
      LOG.debug("Context element or containing file is null, not applicable")
      return false
    }

    // Context outside any class makes the provider inapplicable.
    val parentClass = contextElement.getUastParentOfType<UClass>(UClass::class.java) ?: run {
      LOG.debug("Could not find UClass parent, not applicable")
      return false
    }
    LOG.debug("Found UClass parent: ${parentClass.name}")

    // The position is one past the class end: a class ending at offset 120 gives offset 121.
    // Context types are those valid right after the class body.
    val actionContext = TemplateActionContext.expanding(psiFile, parentClass.endOffset + 1)
    val hintTypes = TemplateManagerImpl.getApplicableContextTypes(actionContext)

    // This short-circuits on the first accepted live template. Templates that findTemplate cannot
    // resolve count as not accepted.
    val isAccepted = template.liveTemplates.any { liveTemplate ->
      LOG.debug("Checking live template: $liveTemplate")
      val acceptable =
        findTemplate(liveTemplate)?.let { isAccepted(it, actionContext, hintTypes) } ?: false
      LOG.debug("Template ${if (acceptable) "is" else "is not"} accepted")
      acceptable
    }

    return isAccepted
  }
}
