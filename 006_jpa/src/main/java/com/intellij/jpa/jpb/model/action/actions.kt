package com.intellij.jpa.jpb.model.action

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

/**
 * The persistent classes (of [frameworks]) that the event is about: the selected class, or with [fromNavigation] the class
 * of the selected element only; else the classes of the selected file.
 */
fun getActionEntityClasses(e: AnActionEvent, frameworks: Collection<OrmFramework>, fromNavigation: Boolean = false): Collection<PsiClass> {
  val element = e.getData(CommonDataKeys.PSI_ELEMENT)
  // An element inside a class, such as a field or method, stands for its enclosing class.
  val selectedClass = element as? PsiClass ?: element?.let { PsiTreeUtil.getParentOfType(it, PsiClass::class.java) }
  // With fromNavigation and no class at the element, the result is empty instead of the file's
  // classes.
  val classes = if (fromNavigation || selectedClass != null) listOfNotNull(selectedClass)
  else {
    // The element's file, else the PSI file of the selected virtual file; non-Java files give no
    // classes.
    val file = element?.containingFile ?: e.getData(CommonDataKeys.VIRTUAL_FILE)?.let { f -> e.project?.let { PsiManager.getInstance(it).findFile(f) } }
    (file as? PsiJavaFile)?.classes?.toList().orEmpty()
  }
  // Keeps only the classes that are entities of the unit their framework assigns them.
  return classes.filter { psiClass ->
    frameworks.any { framework -> OrmUtil.getOrmUnitForPsiClass(framework, psiClass)?.entities?.any { it.classPsiPointer?.element == psiClass } == true }
  }
}

/** Whether entities are selected in the ORM structure. */
fun isEntitiesSelectedInTree(e: AnActionEvent): Boolean = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS)?.any { it is OrmEntity } == true

/** Whether the selected folders or file lie under a source root of one of [types] of a module of the project. */
fun isUnderSourceRootOfType(e: AnActionEvent, vararg types: JpsModuleSourceRootType<*>): Boolean {
  val project = e.project ?: return false
  // The folders of the view when there is one, else the selected folder or the selected file.
  val paths = e.getData(LangDataKeys.IDE_VIEW)?.getDirectories()?.map { it.path }
    ?: listOfNotNull((e.getData(CommonDataKeys.PSI_ELEMENT) as? PsiDirectory)?.path ?: e.getData(CommonDataKeys.VIRTUAL_FILE)?.path)
  val roots = ModuleManager.getInstance(project).modules.flatMap { module -> types.flatMap { ModuleRootManager.getInstance(module).getSourceRoots(it) } }
  // Nothing selected gives false, and every path must lie under a root. The added slash keeps
  // /app/src2 from matching the root /app/src.
  return paths.isNotEmpty() && paths.all { path -> roots.any { path == it.path || path.startsWith(it.path + "/") } }
}
