/*
 * Runs the REST inspections over Java sources in the test project and compares each problem as its
 * element text and description. The tests cover a method with two HTTP method designators and its
 * quick fix, resource methods and a resource class that are not public, a custom designator
 * declared with @HttpMethod, and a project with no JAX-RS library.
 */
package com.intellij.ws.rest

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RestInspectionsTest : RestTestProject() {
  /**
   * single throws unless exactly one registered local inspection has this simple class name.
   */
  private fun inspection(name: String) =
    ExtensionPointName<LocalInspectionTool>("com.intellij.localInspection").extensionList.single { it.javaClass.simpleName == name }

  private fun problems(name: String, file: PsiFile) =
    inspection(name).processFile(file, InspectionManager.getInstance(project)).map { "${it.psiElement.text}: ${it.descriptionTemplate}" }

  @Test
  fun `a second HTTP method designator is reported and its fix removes it`() {
    addJaxRs()
    val file = addFile("shop/Orders.java", """
      package shop;
      import javax.ws.rs.*;
      @Path("orders")
      public class Orders {
        @GET @POST public String both() { return ""; }
        @GET public String one() { return ""; }
      }
    """)

    // The descriptors are kept rather than turned into strings because the fix of the single
    // problem is applied next.
    val problems = inspection("MultipleMethodDesignatorsInspection").processFile(file, InspectionManager.getInstance(project))

    assertEquals(listOf("@POST: Resource method with multiple HTTP method designators"),
                 problems.map { "${it.psiElement.text}: ${it.descriptionTemplate}" })
    // Applying the only fix edits the file, so a fresh run over the same file must report nothing.
    problems.single().fixes!!.single().applyFix(project, problems.single())
    assertEquals(emptyList<String>(), problems("MultipleMethodDesignatorsInspection", file))
  }

  @Test
  fun `a resource class with no public resource method and a resource method that is not public are reported`() {
    addJaxRs()
    addFile("shop/Fetch.java", """
      package shop;
      import javax.ws.rs.HttpMethod;
      @HttpMethod("FETCH") public @interface Fetch {}
    """)
    val broken = addFile("shop/Hidden.java", """
      package shop;
      import javax.ws.rs.*;
      @Path("hidden")
      public class Hidden {
        @GET String get() { return ""; }
        @Fetch protected String fetch() { return ""; }
      }
    """)
    val kept = addFile("shop/Open.java", """
      package shop;
      import javax.ws.rs.*;
      @Path("open")
      public class Open {
        @Path("{id}") public String get() { return ""; }
        String plain() { return ""; }
      }
    """)

    // Fetch counts as a designator because it carries @HttpMethod. Open is not reported because
    // get is public and plain has no JAX-RS annotation.
    assertEquals(listOf("Hidden: Resource class has no public resource methods",
                        "get: Resource method annotated with @GET must be public",
                        "fetch: Resource method annotated with @Fetch must be public"),
                 problems("RestResourceMethodInspection", broken))
    assertEquals(emptyList<String>(), problems("RestResourceMethodInspection", kept))
  }

  @Test
  fun `no JAX-RS library, no problems`() {
    // Without addJaxRs the javax.ws.rs annotations do not resolve, so the package-private get goes
    // unreported.
    val file = addFile("shop/Orders.java", "package shop; @javax.ws.rs.Path(\"o\") public class Orders { @javax.ws.rs.GET void get() {} }")

    assertEquals(emptyList<String>(), problems("RestResourceMethodInspection", file))
  }
}
