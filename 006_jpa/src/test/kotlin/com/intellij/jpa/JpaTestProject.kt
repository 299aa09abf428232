package com.intellij.jpa

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.facet.FacetManager
import com.intellij.jpa.facet.JpaFacet
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.impl.source.PsiManagerImpl
import java.nio.file.Path

/** A project with one module that has a JPA facet, as the start would open it; Java files are added from text. */
class JpaTestProject(app: ApplicationImpl, dir: Path) {
  /**
   * A project with one module, shop, under dir.
   */
  val project = ProjectImpl(app, dir)
  val module: Module = ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project))
  /**
   * The facet is added to the module's facet manager so that lookups through the module find it.
   */
  val facet = JpaFacet(module).also { FacetManager.getInstance(module).addFacet(it) }

  /**
   * Files land in /shop/src/shop, matching package shop, so name must be the file's class name.
   */
  fun java(name: String, text: String): PsiJavaFile =
    PsiManagerImpl.getInstance(project).addFile("/shop/src/shop/$name.java", text, module) as PsiJavaFile

  /** The problems that the inspection [T], taken from its extension point, reports in [file]. */
  inline fun <reified T : LocalInspectionTool> problems(file: PsiJavaFile): List<ProblemDescriptor> =
    ExtensionPointName<LocalInspectionTool>("com.intellij.localInspection").extensionList.filterIsInstance<T>().single()
      .processFile(file, InspectionManager.getInstance(project))
}
