package com.intellij.spring.data.commons.util

import com.intellij.psi.PsiClass
import com.intellij.psi.util.InheritanceUtil

object SpringDataUtil {
  /**
   * Both are matched by fully qualified name, so a type with the same simple name in another
   * package does not count.
   */
  private const val REPOSITORY = "org.springframework.data.repository.Repository"
  private const val REPOSITORY_DEFINITION = "org.springframework.data.repository.RepositoryDefinition"

  /** Whether [psiClass] is a Spring Data repository: an interface that extends Repository or is annotated @RepositoryDefinition. */
  @JvmStatic
  fun isRepository(psiClass: PsiClass?): Boolean = psiClass != null && psiClass.isInterface &&
    (InheritanceUtil.isInheritor(psiClass, REPOSITORY) || psiClass.hasAnnotation(REPOSITORY_DEFINITION))
}
