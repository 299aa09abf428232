/*
 * Checks the .single postfix template when both RxJava generations are on the classpath. Flowable
 * and Single stubs are added under io.reactivex and io.reactivex.rxjava3.core, and the template is
 * expanded on a string literal in two files. A file that already imports io.reactivex.Flowable
 * gets io.reactivex.Single, and a file without imports gets the rxjava3 Single.
 */
package com.intellij.reactivestreams

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RxJavaPostfixTest : TestApplication() {
  @Test
  fun `with both RxJava versions, the file's imports choose the version, else 3`() {
    val project = ProjectImpl(app, dir)
    val files = PsiManagerImpl.getInstance(project)
    val module = ModuleImpl("app", project)
    for (pkg in listOf("io.reactivex", "io.reactivex.rxjava3.core")) {
      // Package dots become directories, e.g. /lib/io/reactivex/rxjava3/core/Single.java.
      for (name in listOf("Flowable", "Single")) files.addFile("/lib/${pkg.replace('.', '/')}/$name.java", "package $pkg; public class $name<T> {}", module)
    }
    val template = ExtensionPointName<PostfixTemplateProvider>("com.intellij.codeInsight.template.postfixTemplateProvider")
      .extensionList.single().templates.single { it.key == ".single" }

    val texts = listOf("import io.reactivex.Flowable;\n", "").map { imports ->
      val file = files.addFile("/app/${imports.length}/A.java", "${imports}class A { void a() { Object o = \"a\"; } }", module)
      val literal = file.findElementAt(file.text.indexOf("\"a\""))!!
      assertTrue(template.isApplicable(literal, null, 0))
      template.expand(literal, null)
      file.text
    }

    // The text before the first blank line is the import block, since the class follows after an
    // empty line.
    assertEquals(listOf("import io.reactivex.Flowable;\nimport io.reactivex.Single;", "import io.reactivex.rxjava3.core.Single;"),
                 texts.map { it.substringBefore("\n\n") })
    assertTrue(texts.all { it.contains("Object o = Single.just(\"a\");") }, texts.toString())
  }
}
