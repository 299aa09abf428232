/*
 * Proposes the directory holding the context element's file as the only container, computed inside
 * a read action. It returns an empty list when there is no context file or directory, when the
 * directory has no source root, or when the root's type is not among the template's sourceSets.
 * Otherwise it builds one DirectorySpringComponentContainer.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.readAction
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.create.SpringComponentContainerProvider

/**
 * Returns containers for the current directory of the file being edited.
 */
class CurrentDirectorySpringComponentContainerProvider : SpringComponentContainerProvider {
  override fun isApplicable(context: SpringComponentContainerProvider.Context): Boolean = true

  override suspend fun getContainers(context: SpringComponentContainerProvider.Context): Collection<SpringComponentContainer> =
    readAction {
      val contextDirectory = context.context?.containingFile?.containingDirectory ?: return@readAction emptyList()

      val fileIndex = ProjectFileIndex.getInstance(context.project)
      val sourceRoot = fileIndex.getSourceRootForFile(contextDirectory.virtualFile) ?: return@readAction emptyList()
      // The path is relative to the source root, so src/main/java/com/foo gives "com/foo". The
      // root itself presumably yields an empty path.
      val sourceRootPath = VfsUtil.getRelativePath(contextDirectory.virtualFile, sourceRoot) ?: return@readAction emptyList()
      // Test roots get the test-root icon and other roots the source-root icon.
      val isTest = fileIndex.isInTestSourceContent(sourceRoot)

      if (!fileIndex.isUnderSourceRootOfType(contextDirectory.virtualFile, context.template.sourceSets)) {
        // skip directories outside the source root types of the template
        return@readAction emptyList()
      }
      listOf<SpringComponentContainer>(
        DirectorySpringComponentContainer(
          sourceRoot = sourceRoot,
          name = contextDirectory.name,
          path = sourceRootPath,
          icon = if (isTest) AllIcons.Modules.TestRoot else AllIcons.Modules.SourceRoot
        )
      )
    }
}
