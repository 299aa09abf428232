/*
 * Adapts BeanTreeStructure to a tree popup step, and supplies a toggle action over a boolean
 * option. The step takes its tree from the structure. Only descriptors that wrap a MemberNode can
 * be chosen, and only when the delegate is not a SpringBeanPointerTreeWrapper with isLeaf false.
 * Choosing one passes the delegate to selectHandler. BeanToggleAction reads and writes a
 * BeanToggleOption and calls onChange after each write.
 */
package com.intellij.spring.model.actions.generate.autowire

import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.TreePopupStep
import javax.swing.Icon

/** The step of the bean popup: a bean (a leaf) can be chosen, and goes to [selectHandler]. */
class BeanPopupStep<T : TreeNodeDelegate>(private val project: Project, private val title: String, private val treeStructure: BeanTreeStructure,
                                          private val selectHandler: (T) -> Unit) : TreePopupStep<Any> {
  override fun getTitle(): String = title

  override fun getStructure(): AbstractTreeStructure = treeStructure

  /**
   * Group rows wrap a SpringBeanGroup rather than a MemberNode, so they give null. A delegate that
   * is not a wrapper passes the leaf check.
   */
  private fun bean(value: Any?): TreeNodeDelegate? =
    ((value as? BeanTreeStructure.TreeNodeDescriptor)?.element as? BeanTreeStructure.MemberNode)?.delegate
      ?.takeIf { (it as? SpringBeanPointerTreeWrapper)?.isLeaf != false }

  /**
   * Selectability is judged from userData; node is ignored.
   */
  override fun isSelectable(node: Any?, userData: Any?): Boolean = bean(userData) != null

  @Suppress("UNCHECKED_CAST")
  override fun onChosen(selectedValue: Any?, finalChoice: Boolean): Any? {
    // The delegate goes to the handler cast to T without a check.
    bean(selectedValue)?.let { selectHandler(it as T) }
    // No further step follows a choice.
    return null
  }
}

/** A setting that a toggle action shows and changes. */
interface BeanToggleOption {
  var isSelected: Boolean
}

/** Turns [option] on and off, then runs [onChange]. */
class BeanToggleAction(title: String, private val option: BeanToggleOption, icon: Icon? = null, private val onChange: () -> Unit) : ToggleAction() {
  init {
    // Set on the template presentation, so every presentation of this action starts with this text
    // and icon.
    templatePresentation.text = title
    templatePresentation.icon = icon
  }

  override fun isSelected(e: AnActionEvent): Boolean = option.isSelected

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    option.isSelected = state
    // onChange runs after the option is written, so it sees the new state.
    onChange()
  }
}
