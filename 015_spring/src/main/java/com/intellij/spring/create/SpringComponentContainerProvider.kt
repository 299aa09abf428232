package com.intellij.spring.create

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.uast.UClass
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

/** A place where a new component class can be created. */
interface SpringComponentContainer {
  val presentation: TargetPresentation

  /** Creates the class the context asks for and reports it (or null) to [classCreated]. */
  suspend fun createClass(context: SpringComponentContainerProvider.Context, classCreated: suspend (UClass?) -> Unit)
}

/** Offers the places a component can be created in (extension point com.intellij.spring.componentContainerProvider). */
interface SpringComponentContainerProvider {
  /**
   * Only providers that accept the context are asked for containers.
   */
  fun isApplicable(context: Context): Boolean

  suspend fun getContainers(context: Context): Collection<SpringComponentContainer>

  /** A component to create: from [template], named [beanClassName], for the bean [beanName] that [context] refers to. */
  data class Context(val project: Project, val coroutineScope: CoroutineScope, val template: SpringFileTemplateDescriptor, val editor: Editor,
                     val beanName: String, val beanClassName: String, val context: PsiElement?, val psiFile: PsiFile?, val source: String)

  companion object {
    val EP_NAME: ExtensionPointName<SpringComponentContainerProvider> = ExtensionPointName("com.intellij.spring.componentContainerProvider")
  }
}

/** Creates the class in the one container the applicable providers give, or, in the command's scope, in the one the user picks; null when there is none. */
suspend fun chooseClassContainer(context: SpringComponentContainerProvider.Context, classCreated: suspend (UClass?) -> Unit) {
  // Containers of all applicable providers, in extension order; one provider may give none or
  // several.
  val containers = SpringComponentContainerProvider.EP_NAME.extensionList.filter { it.isApplicable(context) }.flatMap { it.getContainers(context) }
  // With several containers this returns once the popup shows. The chosen class is created later,
  // in the context's coroutine scope. A closed popup means classCreated is not called.
  when (containers.size) {
    // With no container the callback still runs, with null.
    0 -> classCreated(null)
    // A single container is used without asking the user.
    1 -> containers.single().createClass(context, classCreated)
    else ->
      JBPopupFactory.getInstance().createPopupChooserBuilder(containers).setRenderer(object : DefaultListCellRenderer() {
        // Each entry shows the presentable text, then the container text in parentheses when there
        // is one, e.g. "Service (demo)".
        override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean): Component =
          super.getListCellRendererComponent(list, (value as SpringComponentContainer).presentation.let {
            it.presentableText + (it.containerText?.let { text -> " ($text)" } ?: "")
          }, index, selected, focus)
      }).setItemChosenCallback { context.coroutineScope.launch { it.createClass(context, classCreated) } }.createPopup()
        .showInBestPositionFor(context.editor)
  }
}
