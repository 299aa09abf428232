package com.intellij.spring

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.jetbrains.jps.model.java.JavaSourceRootType

/** A project with one module "app": main and test Java roots, resources as a main root, and Spring among its libraries unless [spring] is false. */
fun TestApplication.springModule(spring: Boolean = true): Module {
  // `app` and `dir` come from the TestApplication receiver.
  val project = ProjectImpl(app, dir)
  val module = ModuleManager.getInstance(project).addModule(ModuleImpl("app", project))
  with(ModuleRootManager.getInstance(module)) {
    addSourceRoot("/app/src/main/java", JavaSourceRootType.SOURCE)
    // Resources are a plain main source root, so XML and factories files there count as main
    // sources.
    addSourceRoot("/app/src/main/resources", JavaSourceRootType.SOURCE)
    addSourceRoot("/app/src/test/java", JavaSourceRootType.TEST_SOURCE)
    if (spring) addLibrary("org.springframework:spring-core:6.2.0")
  }
  return module
}

/**
 * Paths are relative to /app; trimIndent stores indented raw strings flush left.
 */
fun Module.addFile(path: String, text: String): PsiFile = PsiManagerImpl.getInstance(project).addFile("/app/$path", text.trimIndent(), this)

/** Declares the annotation [fqn] as a library class would. */
fun Module.addAnnotation(fqn: String, vararg metaAnnotations: String) {
  addFile("lib/${fqn.replace('.', '/')}.java", "package ${fqn.substringBeforeLast('.')};\n${metaAnnotations.joinToString("") { "@$it " }}" +
                                               "public @interface ${fqn.substringAfterLast('.')} {}")
}
