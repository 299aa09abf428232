/*
 * Offers a directory under a source root as a place to create a new Spring component class from a
 * template. createClass hands the context, this container and the callback to a coroutine block.
 * doCreate picks the file template that matches the editor file's extension and creates the target
 * directory inside a write action. It then either passes the directory to the template's handler
 * or generates the class directly, and reports the resulting UClass through classCreated. logEvent
 * records usage and marks the directory as test or main source using the project file index.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.spring.SpringFeatureUsagesCollector
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.create.SpringComponentContainerProvider
import com.intellij.spring.model.actions.generate.SpringComponentGenerator
import com.intellij.spring.templates.TemplateHandlerContext
import java.nio.file.Paths
import javax.swing.Icon
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement

class DirectorySpringComponentContainer(
  private val sourceRoot: VirtualFile,
  name: String, private val path: String,
  icon: Icon,
) : SpringComponentContainer {
  /**
   * The given path appears as container text next to the display name.
   */
  override val presentation = TargetPresentation.builder(name).containerText(path).icon(icon).presentation()
  override suspend fun createClass(
    context: SpringComponentContainerProvider.Context,
    classCreated: suspend (UClass?) -> Unit,
  ) {
    coroutineScope(DirectorySpringComponentContainerCreateClassClosure2(context, this, classCreated))
  }

  internal suspend fun logEvent(context: SpringComponentContainerProvider.Context) {
    val fileIndex = ProjectFileIndex.getInstance(context.project)
    // Querying the file index needs read access, so the check runs in readAction.
    val container = readAction { if (fileIndex.isInTestSourceContent(sourceRoot)) "test_directory" else "directory" }
    SpringFeatureUsagesCollector.beanFromUnresolvedReferenceEvent(
      project = context.project,
      source = context.source,
      templateName = context.template.displayName,
      container = container,
      fileType = context.psiFile?.language?.id
    )
  }

  internal suspend fun doCreate(
    context: SpringComponentContainerProvider.Context,
    className: String,
    classCreated: suspend (UClass?) -> Unit,
  ) {
    coroutineScope {
      // Each early return ends the scope without calling classCreated. For example, the editor
      // file Foo.KT gives ext kt, which matches a template named Bean.kt through its text after
      // the last dot.
      val virtualFile = context.editor.virtualFile ?: return@coroutineScope
      val ext = virtualFile.extension?.lowercase() ?: return@coroutineScope
      val templateHandler = context.template.templateHandler
      val templateName = context.template.fileTemplates.firstOrNull { ext == it.substringAfterLast(".") } ?: return@coroutineScope
      // Kotlin is looked up by ID and may resolve to null; any other extension also gets a null
      // language.
      val language: Language? = when (ext) {
        "java" -> JavaLanguage.INSTANCE
        "kt" -> Language.findLanguageByID("kotlin")
        else -> null
      }
      if (templateHandler != null) {
        writeAction {
          val directory = createDirectory(context) ?: return@writeAction
          templateHandler.handle(
            TemplateHandlerContext(
              directory,
              className,
              templateName, language
            )
          ) { element -> element?.let { context.coroutineScope.launch(block = DirectorySpringComponentContainerDoCreateClosure2x1x1x1(classCreated, it)) } }
        }
      } else {
        val result = writeAction {
          val directory = createDirectory(context) ?: return@writeAction null
          SpringComponentGenerator(directory.project, templateName).generate(className, directory).toUElement()
        }
        val uc = if (result is UFile) readAction { result.classes.firstOrNull() } else result as? UClass
        // Unlike the handler branch, this reports null when the directory or generation fails.
        classCreated(uc)
      }
    }
  }

  /**
   * Resolves path against the source root, so /p/src plus com/acme gives /p/src/com/acme, and
   * creates any missing folders; callers run it inside writeAction.
   */
  private fun createDirectory(
    context: SpringComponentContainerProvider.Context,
  ): PsiDirectory? = VfsUtil.createDirectoryIfMissing(context.editor.virtualFile.fileSystem, Paths.get(sourceRoot.path).resolve(path).toString())?.let {
    PsiManager.getInstance(context.project).findDirectory(it)
  }

  companion object {
    private val LOG = logger<DirectorySpringComponentContainer>()
  }
}
