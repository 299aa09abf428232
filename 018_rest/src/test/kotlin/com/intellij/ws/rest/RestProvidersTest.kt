/*
 * Exercises the actions that create a resource class and a client class from templates, regex
 * injection into path placeholders, and the CDI rules for resource classes and REST clients. The
 * actions are driven by hand-built events whose data context supplies only the module and a
 * directory. Injectors and CDI providers are taken from their extension points.
 */
package com.intellij.ws.rest

import com.intellij.cdi.beans.CdiAnnotationsProvider
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.source.PsiDirectoryImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestProvidersTest : RestTestProject() {
  /**
   * Builds an event as if it came from the project view popup on folder. Every data id other than
   * the module and the PSI element yields null.
   */
  private fun event(folder: String): AnActionEvent {
    val directory = PsiDirectoryImpl(project, folder)
    val context = DataContext { id ->
      when (id) {
        PlatformCoreDataKeys.MODULE.name -> module
        CommonDataKeys.PSI_ELEMENT.name -> directory
        else -> null
      }
    }
    return AnActionEvent(context, Presentation(), "ProjectViewPopup")
  }

  @Test
  fun `New JAX-RS resource creates the class from its template with the project's namespace, in a source root only`() {
    addJaxRs("jakarta")
    addFile("shop/Existing.java", "package shop; import jakarta.ws.rs.Path; @Path(\"x\") public class Existing {}")
    val action = ActionManager.getInstance().getAction("CreateRestfulWebService")!!

    // /shop/docs lies outside the source root SRC, so the action must stay disabled there.
    val outside = event("/shop/docs")
    action.update(outside)
    assertFalse(outside.presentation.isEnabled)

    val inside = event("$SRC/shop")
    action.update(inside)
    assertTrue(inside.presentation.isEnabled)
    action.actionPerformed(inside)

    // The created class is Resource, its @Path is /Resource, and its package comes from the
    // directory, shop. The jakarta import shows that the template follows the namespace of the
    // library added above.
    val created = PsiDirectoryImpl(project, "$SRC/shop").findFile("Resource.java") as PsiJavaFile
    assertEquals("shop", created.packageName)
    assertEquals("""@Path("/Resource")""", created.classes.single().annotations.single().text)
    assertTrue(created.text.contains("import jakarta.ws.rs.GET;"), created.text)
  }

  @Test
  fun `New JAX-RS client writes the class Client with the library's Client named in full`() {
    addJaxRs()
    ActionManager.getInstance().getAction("CreateRestfulWebServiceClient")!!.actionPerformed(event("$SRC/shop"))

    val created = PsiDirectoryImpl(project, "$SRC/shop").findFile("Client.java") as PsiJavaFile
    assertEquals("Client", created.classes.single().name)
    // The generated class is itself named Client, so the library's javax.ws.rs.client.Client has
    // to be written fully qualified.
    assertTrue(created.text.contains("javax.ws.rs.client.Client client = ClientBuilder.newClient();"), created.text)
  }

  @Test
  fun `the regex of a path placeholder is injected as a regular expression`() {
    addJaxRs()
    val file = addFile("shop/Items.java", """
      package shop;
      import javax.ws.rs.*;
      @Path("items/{id: [0-9]+}/{name}")
      public class Items {}
    """)
    // The literal of the annotation's value is the injection host, and every registered multi-host
    // injector is given a chance at it.
    val literal = (file as PsiJavaFile).classes.single().annotations.single().findDeclaredAttributeValue("value") as PsiLanguageInjectionHost
    val places = mutableListOf<String>()
    // Records the language id at startInjecting and the text of each injected range, so the list
    // shows in order what was injected and where.
    val registrar = object : MultiHostRegistrar {
      override fun startInjecting(language: Language) = apply { places += language.id }
      override fun addPlace(prefix: String?, suffix: String?, host: PsiLanguageInjectionHost, rangeInsideHost: TextRange) =
        apply { places += rangeInsideHost.substring(host.text) }
      override fun doneInjecting() {}
    }

    ExtensionPointName<MultiHostInjector>("com.intellij.multiHostInjector").extensionList.forEach { it.getLanguagesToInject(registrar, literal) }

    // Only the regex of {id: [0-9]+} is injected. {name} has no regex, so it adds no place.
    assertEquals(listOf("RegExp", "[0-9]+"), places)
  }

  @Test
  fun `resource classes are CDI beans that cannot be injected, REST clients are injected by their qualifier`() {
    addJaxRs()
    val file = addFile("shop/Beans.java", """
      package shop;
      import javax.ws.rs.Path;
      @Path("a") public class Beans {
        @Path("b") public interface Client {}
      }
    """) as PsiJavaFile
    val provider = ExtensionPointName<CdiAnnotationsProvider>("com.intellij.cdi.annotationsProvider").extensionList.single()
    val resource = file.classes.single()

    // The top-level resource class is a bean that may not be injected, while the nested interface,
    // although it also carries @Path, is not treated that way.
    assertTrue(provider.isNonInjectableBean(resource))
    assertFalse(provider.isNonInjectableBean(resource.innerClasses.single()))
    // The RestClient qualifier maps to RegisterRestClient, the annotation that marks REST client
    // interfaces.
    assertEquals("org.eclipse.microprofile.rest.client.inject.RegisterRestClient",
                 provider.customQualifierMappings["org.eclipse.microprofile.rest.client.inject.RestClient"])
  }
}
