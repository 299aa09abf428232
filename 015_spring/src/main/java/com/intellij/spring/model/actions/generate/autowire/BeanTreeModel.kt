package com.intellij.spring.model.actions.generate.autowire

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.uast.UastSmartPointer
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.uast.UClass

/** What a bean tree is built for: the class beans are injected into and the element at the caret. */
class BeanTreeModel(val project: Project, val coroutineScope: CoroutineScope, val containingUClassPointer: UastSmartPointer<UClass>,
                    val elementAtCaretPointer: SmartPsiElementPointer<PsiElement>?)

/** A node of a bean tree: the element it stands for and the text it shows. */
interface TreeNodeDelegate {
  val psiElement: PsiElement?
  val name: String
}

/** A group of beans in the tree. */
data class SpringBeanGroup(override val name: String) : TreeNodeDelegate {
  /**
   * A group stands for no element.
   */
  override val psiElement: PsiElement? get() = null
}

/**
 * Groups compare by name, so any group with one of these names is that group.
 */
val PROJECT_GROUP: SpringBeanGroup = SpringBeanGroup("Project beans")
val SERVICE_GROUP: SpringBeanGroup = SpringBeanGroup("Services")
val REPOSITORY_GROUP: SpringBeanGroup = SpringBeanGroup("Repositories")

/**
 * A bean in the tree: under [parent] (a group or the base class it is injected as), with a tail text, whether it can be
 * chosen ([isLeaf]), its place among its siblings, the types shown beside it and whether the class can reach it.
 */
class SpringBeanPointerTreeWrapper(val beanWrapper: SpringBeanPointerWrapper, val parent: TreeNodeDelegate?, val tailText: String? = null,
                                   val isLeaf: Boolean = true, val sortingPriority: Int = 0, val badges: List<String> = emptyList(),
                                   val beanAccessible: Boolean = true) : TreeNodeDelegate {
  override val psiElement: PsiElement? get() = beanWrapper.bean.springBean.identifyingPsiElement
  // The bean's name is both the shown text and the tie-breaking sort key.
  override val name: String get() = beanWrapper.name
}

/** Which beans are loaded: groups, base classes, libraries, kinds of beans, and those already injected. */
class BeanStructureLoaderSettings : LoaderSettings {
  /**
   * Defaults: grouped by stereotype, project beans only, all kinds shown, already injected beans
   * hidden.
   */
  var groupMatcher: SpringBeanGroupMatcher = SpringBeanGroupMatcher.BY_STEREOTYPE
  var showBaseClasses: Boolean = true
  var searchInLibraries: Boolean = false
  var groupBeans: Boolean = false
  var showProjectBeans: Boolean = true
  var showServices: Boolean = true
  var showRepositories: Boolean = true
  var excludeAlreadyAutowiredBeans: Boolean = true
}

/** Puts a bean in a group. */
fun interface SpringBeanGroupMatcher {
  fun findGroup(bean: com.intellij.spring.model.SpringBeanPointer<*>): SpringBeanGroup?

  companion object {
    /** Repositories and services by their stereotype, the other beans of the project as project beans. */
    val BY_STEREOTYPE: SpringBeanGroupMatcher = SpringBeanGroupMatcher { bean ->
      val beanClass = bean.beanClass
      when {
        // A class with both stereotypes counts as a repository; a bean without a class is a
        // project bean.
        beanClass?.hasAnnotation("org.springframework.stereotype.Repository") == true -> REPOSITORY_GROUP
        beanClass?.hasAnnotation("org.springframework.stereotype.Service") == true -> SERVICE_GROUP
        else -> PROJECT_GROUP
      }
    }
  }
}

/** How the beans show: with their packages, with their implementation classes. */
class BeanStructureViewSettings : ViewSettings {
  /**
   * Defaults: no location; the class name shown beside a bean whose name differs from it.
   */
  var showPackages: Boolean = false
  var showBeanImpl: Boolean = true
}

/** How a tree's nodes show. */
interface ViewSettings
