/*
 * Creates a new class from one of the provider's file templates in a chosen directory under a
 * source root, then hands the resulting UClass, or null, to classCreated. The template is the one
 * whose extension matches the editor file's extension, and "kt" or "java" is mapped to a language.
 * When the template has a handler, creation runs inside a write action and the handler's callback
 * reports the class later. Otherwise a generator writes the file in a write action, and the class
 * is then read back inside a read action.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.spring.create.SpringComponentContainerProvider
import com.intellij.spring.templates.TemplateHandlerContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement
import java.util.Locale

internal class CustomDirectorySpringComponentContainerDoCreateClosure2(
  private val context: SpringComponentContainerProvider.Context,
  private val classCreated: suspend (UClass?) -> Unit,
  private val container: CustomDirectorySpringComponentContainer,
  private val sourceRoot: VirtualFile,
  private val directoryPath: String,
  private val className: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val editor = context.editor
        // Returns without ever calling classCreated if the editor has no virtual file, the file
        // has no extension, or no template matches.
        val file = editor.virtualFile ?: return
        val extension = file.getExtension() ?: return
        val ext = extension.lowercase(Locale.ROOT)
        val handler = context.template.templateHandler

        // For an editor file "Foo.KT", ext is "kt", so a template named "Service.kt" matches
        // because its text after the last dot is "kt".
        val sourceTemplate = context.template.fileTemplates.firstOrNull {
            ext == it.substringAfterLast(".")
        } ?: return

        val language = when (ext) {
            "kt" -> Language.findLanguageByID("kotlin")
            "java" -> JavaLanguage.INSTANCE
            else -> null
        }
        // With a handler, invoke returns as soon as the write action ends, and classCreated runs
        // only from the callback when it reports a non-null class.
        if (handler != null) {
            // The template handler reports the created class through its callback
            writeAction {
                val directory = container.createDirectory(context, sourceRoot, directoryPath)
                                ?: return@writeAction

                val templateHandlerContext = TemplateHandlerContext(
                    directory, className, sourceTemplate, language
                )
                handler.handle(templateHandlerContext) {
                    if (it != null) {
                        // classCreated is started in a new coroutine on the context's scope, not
                        // on the scope passed to invoke.
                        context.coroutineScope.launch(
                            block = CustomDirectorySpringComponentContainerDoCreateClosure2x1x1x1(classCreated, it)
                        )
                    }
                }
            }
            return
        }

        val result = writeAction {
            val directory = container.createDirectory(context, sourceRoot, directoryPath)
                            ?: return@writeAction null
            val contextDirectory = context.context?.containingFile?.containingDirectory
            // Java only needs an explicit public modifier when the class goes outside the context
            // element's directory, because a package-private class is not visible from another
            // package; Kotlin classes are public by default.
            val needToAddPublicModifier = contextDirectory != directory && language is JavaLanguage
            val project = directory.getProject()
            val generator = CustomDirectorySpringComponentContainerDoCreateResultGeneratorClosure2x1x1(
                sourceTemplate, needToAddPublicModifier, project
            )

            // The generated element is converted to UAST, so it may come back as either a UFile or
            // a UClass.
            generator.generate(className, directory).toUElement()
        }
        // A generated file yields its first class, read in its own read action because the write
        // action has already finished.
        val uc = if (result is UFile) {
            readAction {
                result.classes.firstOrNull()
            }
        } else {
            result as? UClass
        }
        // Receives null when directory creation failed or the result was neither a file nor a
        // class.
        classCreated(uc)
    }
}
