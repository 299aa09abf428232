package com.intellij.jpa.jpb.model.core.util

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

/** A class name: its simple or qualified [name] and, when known, its [packageName]. */
data class Fqn(val name: String, val packageName: String?) {
  /** The qualified name. */
  val fullName: String get() = if (packageName.isNullOrEmpty()) name else "$packageName.$name"

  /**
   * Searches libraries too, through allScope. Returns null when no class has fullName.
   */
  fun toPsiClass(project: Project): PsiClass? = JavaPsiFacade.getInstance(project).findClass(fullName, GlobalSearchScope.allScope(project))

  companion object {
    @JvmStatic
    fun ofClass(psiClass: PsiClass): Fqn? = psiClass.qualifiedName?.let { Fqn(it.substringAfterLast('.'), it.substringBeforeLast('.', "")) }
  }
}
