/*
 * Builds the project and module lazily on first use and offers helpers that add Java sources under
 * the source root. addJaxRs writes annotation stubs under the chosen root package, so each test
 * can pick javax or jakarta.
 */
package com.intellij.ws.rest

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.jetbrains.jps.model.java.JavaSourceRootType

/** A project with one module "shop" whose sources lie under /shop/src/main/java, with the JAX-RS annotations of [pkg]. */
abstract class RestTestProject : TestApplication() {
  val project by lazy { ProjectImpl(app, dir) }
  val module by lazy {
    ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project)).also {
      ModuleRootManager.getInstance(it).addSourceRoot(SRC, JavaSourceRootType.SOURCE)
    }
  }

  /**
   * path is relative to SRC, and trimIndent strips the indentation of the raw strings the tests
   * pass.
   */
  fun addFile(path: String, text: String): PsiFile = PsiManagerImpl.getInstance(project).addFile("$SRC/$path", text.trimIndent(), module)

  fun addJaxRs(pkg: String = "javax") {
    for (name in listOf("Path", "ApplicationPath", "QueryParam", "PathParam")) {
      addFile("$pkg/ws/rs/$name.java", "package $pkg.ws.rs; public @interface $name { String value(); }")
    }
    addFile("$pkg/ws/rs/HttpMethod.java", "package $pkg.ws.rs; public @interface HttpMethod { String value(); }")
    // GET and POST carry @HttpMethod as designators do, so they go through the model the same way
    // a custom designator such as Fetch does.
    for (name in listOf("GET", "POST")) addFile("$pkg/ws/rs/$name.java", "package $pkg.ws.rs; @HttpMethod(\"$name\") public @interface $name {}")
  }

  companion object {
    const val SRC = "/shop/src/main/java"
  }
}
