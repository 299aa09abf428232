/*
 * Offers one container for a file that sits in a test source directory: the module's main Java
 * source root, paired with that directory's name and its path relative to the test root; any
 * missing piece yields an empty list.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.create.SpringComponentContainerProvider
import org.jetbrains.jps.model.java.JavaSourceRootType

internal class TestDirectorySpringComponentContainerProvider: SpringComponentContainerProvider {

  /**
   * Always true, so the check that matters is the test-content test in getContainers.
   */
  override fun isApplicable(context: SpringComponentContainerProvider.Context): Boolean {
    return true
  }

  override suspend fun getContainers(context: SpringComponentContainerProvider.Context): Collection<SpringComponentContainer> {
    // The index, module and root lookups below run inside a read action.
    return readAction {

      val sourceElement = context.context
      val psiFile = sourceElement?.containingFile
      val directory = psiFile?.containingDirectory ?: return@readAction emptyList()

      val fileIndex = ProjectFileIndex.getInstance(context.project)
      if (!fileIndex.isInTestSourceContent(directory.virtualFile)) return@readAction emptyList()

      val testSourceRoot = fileIndex.getSourceRootForFile(directory.virtualFile) ?: return@readAction emptyList()
      val module = ModuleUtilCore.findModuleForFile(directory.virtualFile, context.project) ?: return@readAction emptyList()
      // Takes only the first production source root of the module.
      val sourceRoot = ModuleRootManager.getInstance(module).getSourceRoots(JavaSourceRootType.SOURCE).firstOrNull() ?: return@readAction emptyList()
      // For example, a file under src/test/java/com/foo gives "com/foo".
      val relativePath = VfsUtil.getRelativePath(directory.virtualFile, testSourceRoot) ?: return@readAction emptyList()

      listOf(DirectorySpringComponentContainer(
        sourceRoot,
        directory.name,
        relativePath,
        AllIcons.Modules.SourceRoot
      ))
    }
  }

}
