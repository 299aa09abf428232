package com.intellij.jpa.jpb.model.util

import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

/** Finds the ORM units of files and classes. */
object OrmUtil {
  /** The unit of [framework] whose entities include a class of [file], else the first unit of the file's module. */
  fun getOrmUnitForPsiFile(framework: OrmFramework, file: PsiFile): OrmUnit? {
    val units = unitsOf(framework, file)
    return units.firstOrNull { unit -> unit.entities.any { it.classPsiPointer?.element?.containingFile == file } } ?: units.firstOrNull()
  }

  /** The unit of [framework] that has an entity of [psiClass], else the first unit of the class's module. */
  fun getOrmUnitForPsiClass(framework: OrmFramework, psiClass: PsiClass): OrmUnit? {
    val units = unitsOf(framework, psiClass)
    return units.firstOrNull { unit -> unit.entities.any { it.classPsiPointer?.element == psiClass } } ?: units.firstOrNull()
  }

  private fun unitsOf(framework: OrmFramework, element: com.intellij.psi.PsiElement): List<OrmUnit> {
    val provider = OrmUnitsProvider.getForFramework(framework) ?: return emptyList()
    return element.module()?.let { provider.getUnits(it) } ?: provider.getUnits(element.project)
  }
}
