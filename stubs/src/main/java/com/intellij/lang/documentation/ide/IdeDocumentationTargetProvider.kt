// Stand-in for the host's project service that the documentation popup asks for the targets at an editor offset;
// a plugin replaces it through its descriptor (projectService with this interface).
package com.intellij.lang.documentation.ide

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationTarget

interface IdeDocumentationTargetProvider {
  fun documentationTargets(editor: Editor, offset: Int): List<DocumentationTarget>

  companion object {
    @JvmStatic
    fun getInstance(project: Project): IdeDocumentationTargetProvider = project.getService(IdeDocumentationTargetProvider::class.java)
  }
}
