/*
 * Lets the user choose a source root and a directory path, then creates the bean class there.
 * createClass logs a usage event and gathers candidate source roots in a read action. It then
 * takes the context file's own source root as the default and shows a selection dialog on the EDT.
 * The chosen root and path go to doCreate. A dismissed dialog or a thrown exception reports null
 * through the classCreated callback.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.spring.SpringBundle
import com.intellij.spring.SpringFeatureUsagesCollector
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.create.SpringComponentContainerProvider.Context
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.jetbrains.uast.UClass

class CustomDirectorySpringComponentContainer(private val project: Project) : SpringComponentContainer {
  override val presentation: TargetPresentation = TargetPresentation.builder(SpringBundle.message("spring.component.container.custom.package"))
    .icon(AllIcons.Actions.NewFolder)
    .presentation()

  override suspend fun createClass(
    context: Context,
    classCreated: suspend (UClass?) -> Unit,
  ): Unit = coroutineScope {
    val beanClassName = context.beanClassName
    try {
      logEvent(context)

      // Index and PSI reads run inside read actions, and the dialog is shown only after both have
      // finished.
      val sourceRoots = readAction {
        collectSourceRoots(project, context)
      }

      val defaultSourceRoot = readAction {
        // Null when the context has no file or the file lies outside every source root, so the
        // dialog gets no default.
        context.psiFile?.containingDirectory?.virtualFile?.let {
          ProjectFileIndex.getInstance(project).getSourceRootForFile(it)
        }
      }

      val selectedSourceRootAndDirectory = showDirectorySelectionDialog(project, context, sourceRoots, defaultSourceRoot)
      // Null means the dialog was dismissed, so the caller is told no class was made.
      if (selectedSourceRootAndDirectory == null) {
        classCreated(null)
      } else {
        val (sourceRoot, directoryPath) = selectedSourceRootAndDirectory
        doCreate(context, beanClassName, sourceRoot, directoryPath, CustomDirectorySpringComponentContainerCreateClassClosure2x1(classCreated))
      }
    } catch (e: Exception) {
      LOG.error("Unable to create class $beanClassName", e)
      classCreated(null)
    }
  }

  private fun collectSourceRoots(project: Project, context: Context): List<SourceRootInfo> {
    val fileIndex = ProjectFileIndex.getInstance(project)

    // Without a PSI file there is no resolve scope, so no roots are offered.
    val psiFile = context.psiFile ?: return emptyList()
    val contentSourceRoots = ProjectRootManager.getInstance(project).contentSourceRoots
    // Keeps only content source roots that the file's resolve scope accepts, so a class created
    // there can be resolved from the file.
    return contentSourceRoots.filter { it -> psiFile.resolveScope.accept(it) }.map { vfile ->
      val isTestSourceRoot = fileIndex.isInTestSourceContent(vfile)
      val module = ModuleUtil.findModuleForFile(vfile, project)
      // A root with no module gets an empty module name.
      val moduleName = module?.name ?: ""

      SourceRootInfo(isTestSourceRoot, moduleName, vfile)
    }
  }

  private suspend fun showDirectorySelectionDialog(
    project: Project,
    context: Context,
    sourceRoots: List<SourceRootInfo>,
    defaultSourceRoot: VirtualFile?
  ): Pair<VirtualFile, String>? {
    // Runs the dialog on the EDT because it is UI, returning the root and a relative directory
    // path, or null.
    return withContext(
      Dispatchers.EDT,
      CustomDirectorySpringComponentContainerShowDirectorySelectionDialogClosure2(project, context, sourceRoots, defaultSourceRoot)
    )
  }

  private fun logEvent(context: Context) {
    SpringFeatureUsagesCollector.beanFromUnresolvedReferenceEvent(
      context.project,
      context.source,
      context.template.displayName,
      "custom_directory",
      context.psiFile?.language?.id
    )
  }

  private suspend fun doCreate(
    context: Context,
    beanClassName: String,
    sourceRoot: VirtualFile,
    directoryPath: String,
    classCreated: suspend (UClass?) -> Unit
  ) {
    return coroutineScope(
      CustomDirectorySpringComponentContainerDoCreateClosure2(context, classCreated, this, sourceRoot, directoryPath, beanClassName)
    )
  }

  /**
   * Joins the path to the root, so root /p/src and "com/acme" give /p/src/com/acme, creating
   * missing folders; returns null if creation or PSI lookup fails.
   */
  internal fun createDirectory(context: Context, sourceRoot: VirtualFile, directoryPath: String): PsiDirectory? {
    return VfsUtil.createDirectoryIfMissing(
      context.editor.virtualFile.fileSystem,
      Paths.get(sourceRoot.path).resolve(directoryPath).toString()
    )?.let { dir ->
      PsiManager.getInstance(context.project).findDirectory(dir)
    }
  }
}
