/*
 * Adds a gutter marker to Spring Data repository classes that navigates to their ahead-of-time
 * implementation class. The marker appears only when the "spring.boot.data.aot" registry flag is
 * on, the project has the Spring library, the class is a repository, and a class named after it
 * with the "Impl__Aot" suffix exists in the same module.
 */
package com.intellij.spring.boot.data.aot

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.spring.SpringApiIcons
import com.intellij.spring.SpringLibraryUtil
import com.intellij.spring.boot.data.SpringBootDataBundle
import com.intellij.spring.data.commons.util.SpringDataUtil
import com.intellij.spring.gutter.BeanClassLineMarker
import com.intellij.spring.gutter.groups.SpringGutterIconBuilder

private const val REPOSITORY_IMPL_AOT_SUFFIX = "Impl__Aot"

class SpringBootAotRepositoryLineMarkerProvider : BeanClassLineMarker {
  override fun annotate(
    psiClass: PsiClass,
    psiElement: PsiElement,
    result: MutableCollection<in LineMarkerInfo<*>>,
  ) {
    if (!Registry.`is`("spring.boot.data.aot")) {
      return
    }
    val project = psiElement.project
    if (!SpringLibraryUtil.hasSpringLibrary(project)) {
      return
    }
    if (!SpringDataUtil.isRepository(psiClass)) {
      return
    }
    val module = ModuleUtilCore.findModuleForPsiElement(psiElement) ?: return
    // For example, com.example.UserRepository resolves to com.example.UserRepositoryImpl__Aot. The
    // lookup uses only the module scope, and if no such class exists, no marker is added.
    val implClass =
      JavaPsiFacade.getInstance(project)
        .findClass(psiClass.qualifiedName + REPOSITORY_IMPL_AOT_SUFFIX, module.moduleScope) ?: return

    // The builder's target list holds only the generated class, so clicking the icon navigates
    // there.
    val builder = SpringGutterIconBuilder.createBuilder(SpringApiIcons.Gutter.ParentBeanGutter)
    builder.setTooltipText(SpringBootDataBundle.message("spring.boot.data.aot.implementation"))
      .setTargets(listOf(implClass))
    result.add(builder.createSpringGroupLineMarkerInfo(psiElement))
  }
}
