package com.intellij.spring.model.highlighting.create

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.spring.create.SpringComponentContainerProvider
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.UClass

/** Once the bean's class is created (or found to exist: null), injects it into the class the reference is in. */
internal class SpringUastCreateBeanPostfixTemplateProviderProcessBeanCreationClosure1x1(
  private val containerContext: SpringComponentContainerProvider.Context,
  private val editor: Editor,
  private val service: SpringUastCreateBeanService,
  private val uClassPointer: UastSmartPointer<UClass>,
) : suspend (UClass?) -> Unit {
  override suspend fun invoke(createdUClass: UClass?) {
    // The target class is looked up again through its pointer. If it is gone by now, nothing is
    // injected.
    val targetUClass = readAction { uClassPointer.element } ?: return
    // A null created class is passed on unchanged.
    service.autowireBean(containerContext, targetUClass, createdUClass)
  }
}
