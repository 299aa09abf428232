/*
 * Offers an editor action that opens a popup of beans when the caret is inside a class annotated
 * as a Spring component, then injects the chosen bean into that class. update and actionPerformed
 * both find the class through target, so the action shows only where it can run. actionPerformed
 * builds a BeanTreeModel, a loader over it and a tree structure that takes its nodes from the
 * loader. Choosing a node finds the class again from its smart pointer and hands the bean to the
 * autowiring helper closure.
 */
package com.intellij.spring.model.actions.generate.autowire

import com.intellij.microservices.jvm.inject.InjectionCommandContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.getElementAtCaret
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.psi.createSmartPointer
import com.intellij.spring.SpringBundle
import com.intellij.spring.model.highlighting.create.SpringUastCreateBeanService
import com.intellij.spring.model.highlighting.create.SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1
import com.intellij.spring.model.utils.SpringAutowireUtil
import com.intellij.spring.model.utils.SpringCommonUtils
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

/** Generate → Autowired dependency: picks a bean of the class's model in a tree popup and injects it into the class. */
class AutowireBeanGenerateAction : AnAction() {
  /**
   * Null when there is no editor, no element at the caret, or when the enclosing UAST class is not
   * an annotated component.
   */
  private fun target(e: AnActionEvent): UClass? {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return null
    return getElementAtCaret(editor)?.getUastParentOfType<UClass>()?.takeIf { SpringCommonUtils.isAnnotatedComponent(it.javaPsi) }
  }

  /**
   * Enabling and visibility both follow target(e).
   */
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = target(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val uClass = target(e) ?: return
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val project = uClass.javaPsi.project
    val cs = project.service<SpringUastCreateBeanService>().cs
    // The class and the caret element are held as smart pointers because the popup outlives this
    // call, and the PSI may change before a bean is chosen.
    val model = BeanTreeModel(project, cs, UastSmartPointer(uClass, UClass::class.java), getElementAtCaret(editor)?.createSmartPointer())
    val loader = SpringBeanModelLoader(model, BeanStructureLoaderSettings())
    // The structure calls loader.load() only when it first reads children, and again after a
    // reload.
    val structure = BeanTreeStructure(BeanStructureViewSettings()) { loader.load() }
    SpringBeanChoosePopup(model, loader, structure, SpringBundle.message("AutowireBeanGenerateAction.popup.title")) { node: SpringBeanPointerTreeWrapper ->
      val target = model.containingUClassPointer.element ?: return@SpringBeanChoosePopup
      // Either the class or its file may be gone by the time a bean is chosen; the choice is then
      // dropped without a message.
      val file = target.javaPsi.containingFile ?: return@SpringBeanChoosePopup
      // The command context gets the service's coroutine scope, a fresh Any() and the action's
      // text, or "" when it has none.
      val context = InjectionGeneratorContext(target, project, file, editor, InjectionCommandContext(cs, Any(), e.presentation.text ?: ""))
      SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1(target.javaPsi.createSmartPointer(), node.beanWrapper.name, context, node.beanWrapper) {
        // The Spring model is computed only when the closure asks for it, from the class as it
        // stands at that moment.
        SpringAutowireUtil.getProcessingSpringModel(target.javaPsi)
      }.invoke()
    }.showInBestPositionFor(editor)
  }
}
