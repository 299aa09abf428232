package com.intellij.spring.model.actions.generate.autowire

import com.intellij.ide.util.treeView.AbstractTreeStructure

/** The tree of the beans [nodes] gives: groups, beans under them, the beans a base class stands for under it. */
class BeanTreeStructure(val viewSettings: ViewSettings, private val nodes: () -> Collection<TreeNodeDelegate>) : AbstractTreeStructure() {
  /**
   * A private object as root, so no node can equal it.
   */
  private val root = Any()
  private var loaded: Collection<TreeNodeDelegate>? = null

  /** A node of the tree as it shows: a bean (a member node) or a group. */
  class TreeNodeDescriptor(val element: Any, private val text: String) {
    override fun toString(): String = text
  }

  class MemberNode(val delegate: TreeNodeDelegate)

  /** Loads the nodes again on the next read. */
  fun reload() {
    loaded = null
  }

  override fun getRootElement(): Any = root

  override fun getChildElements(element: Any): Array<Any> {
    // Nodes load once and are kept until reload.
    val all = loaded ?: nodes().also { loaded = it }
    // At the root the parent is null; below it a group, or the bean of a member node, is the
    // parent to match.
    val parent = (element as? TreeNodeDescriptor)?.let { (it.element as? MemberNode)?.delegate ?: it.element }
    // Lower sortingPriority first, then by name. Nodes that are not bean wrappers have no parent
    // and so show at the root.
    val children = all.filter { (it as? SpringBeanPointerTreeWrapper)?.parent == parent }.sortedWith(compareBy({ (it as? SpringBeanPointerTreeWrapper)?.sortingPriority ?: 0 }, { it.name }))
    // Groups show only under the root, each once, in first-seen order, before the beans.
    val groups = all.mapNotNull { (it as? SpringBeanPointerTreeWrapper)?.parent as? SpringBeanGroup }.distinct().filter { element == root }
    return (groups.map { TreeNodeDescriptor(it, it.name) } + children.map { TreeNodeDescriptor(MemberNode(it), text(it)) }).toTypedArray()
  }

  private fun text(node: TreeNodeDelegate): String {
    val wrapper = node as? SpringBeanPointerTreeWrapper ?: return node.name
    val settings = viewSettings as? BeanStructureViewSettings
    // The class shows unless turned off or equal to the bean name ignoring case: "repo
    // (UserRepository)", but plain "userService" for class UserService.
    val impl = wrapper.beanWrapper.bean.beanClass?.name?.takeIf { settings?.showBeanImpl != false && !it.equals(wrapper.name, true) }
    // Parts joined by spaces, absent ones skipped: name, tail, class, location when showPackages
    // is on, badges as "[a, b]".
    return listOfNotNull(wrapper.name, wrapper.tailText, impl?.let { "($it)" }, wrapper.beanWrapper.location?.takeIf { settings?.showPackages == true },
                         wrapper.badges.takeIf { it.isNotEmpty() }?.joinToString(", ", "[", "]")).joinToString(" ")
  }
}
