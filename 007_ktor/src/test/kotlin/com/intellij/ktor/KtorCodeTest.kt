/*
 * Tests the Ktor code features in a small in-memory project. Before each test, a fresh project and
 * module are made with ktor-server-core 3.1.2, and each test then adds its own source or resource
 * files. The tests cover the route intention and action, route method naming, the search for
 * configuration keys, the config-key metadata and the check for module functions. A dialog answer
 * that a test sets is reset after the test, so it can't leak into the next one.
 */
package com.intellij.ktor

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ktor.actions.calculateRouteMethodName
import com.intellij.ktor.actions.routes.KtorInlineRouteIntention
import com.intellij.ktor.actions.test.route.KtorRouteTestDialogImpl
import com.intellij.ktor.configurations.common.KtorPropertySearcherService
import com.intellij.ktor.configurations.meta.key.KtorMetaConfigKeyManager
import com.intellij.ktor.configurations.meta.key.reference.value.module.KtorModuleCandidate
import com.intellij.ktor.configurations.meta.key.reference.value.module.checkModuleFunction
import com.intellij.ktor.configurations.meta.key.reference.value.module.getFullFunctionName
import com.intellij.microservices.jvm.config.MetaConfigKey.AccessType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.jetbrains.kotlin.psi.KtFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.io.path.readText

class KtorCodeTest : TestApplication() {
  private lateinit var project: ProjectImpl
  private lateinit var module: ModuleImpl

  @BeforeEach
  fun createModule() {
    // The project is rooted at the test application's directory, so files written by actions land
    // under dir.
    project = ProjectImpl(app, dir)
    module = ModuleManager.getInstance(project).addModule(ModuleImpl("app", project)) as ModuleImpl
    // The library lets the test sources resolve Application, Route and the routing calls.
    ModuleRootManager.getInstance(module).addLibrary("io.ktor:ktor-server-core:3.1.2")
  }

  @AfterEach
  fun resetDialogs() {
    // Clears the OK answer that the route-test test sets, so later dialogs are not answered for
    // them.
    TestDialogManager.setTestDialog(null)
  }

  /**
   * trimIndent lets test sources be written indented; the path decides where in the module the
   * file sits.
   */
  private fun addFile(path: String, text: String): PsiFile = PsiManagerImpl.getInstance(project).addFile(path, text.trimIndent(), module)

  @Test
  fun `the inline-route intention inlines a route extension at its call, and is not offered on routing functions`() {
    val file = addFile("/app/src/main/kotlin/Routes.kt", """
      import io.ktor.server.application.Application
      import io.ktor.server.routing.Route

      fun Route.hello() {
          get("/hello") {
              call.respondText("Hi")
          }
      }

      fun Application.module() {
          routing {
              hello()
          }
      }
    """)
    // lastIndexOf picks the call inside routing rather than "hello()" in the declaration fun
    // Route.hello().
    val call = file.text.lastIndexOf("hello()")
    // call + 7 spans the seven characters of "hello()". The expected text puts the route body
    // there, indented to the call's column, and keeps the hello declaration.
    val inlined = file.text.replaceRange(call, call + 7, "get(\"/hello\") {\n            call.respondText(\"Hi\")\n        }")
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it is KtorInlineRouteIntention }
    val editor = EditorImpl(file)
    // The first "get(" is inside the body of hello, a routing call, where the intention must not
    // be offered.
    editor.caretModel.moveToOffset(file.text.indexOf("get("))
    assertFalse(intention.isAvailable(project, editor, file))
    // call + 2 places the caret inside the name of the hello() call.
    editor.caretModel.moveToOffset(call + 2)
    assertTrue(intention.isAvailable(project, editor, file))

    intention.invoke(project, editor, file)
    assertEquals(inlined, file.text)
  }

  @Test
  fun `route method names join the method and the route's words`() {
    // "/api/{id}" with GET gives getApiId: the method in lower case, then each path word
    // capitalised, with the braces dropped.
    assertEquals("getApiId", calculateRouteMethodName("/api/{id}", "GET"))
    // With uppercase, the first letter is capitalised too; the "-" segment and the trailing slash
    // add nothing to the name.
    assertEquals("PostUsersV2", calculateRouteMethodName("/users/-/v2/", "post", uppercase = true))
    // An empty route gives the word EmptyRoute after the method.
    assertEquals("deleteEmptyRoute", calculateRouteMethodName("", "delete"))
  }

  @Test
  fun `the YAML searcher finds nested and dotted keys in application yaml and lists the keys with values`() {
    // The file has nested keys and also a top-level dotted key, ktor.development.
    addFile("/app/src/main/resources/application.yaml", """
      ktor:
        deployment:
          port: 8080
        application:
          modules: [ com.example.ApplicationKt.module ]
      ktor.development: true
    """)
    val searcher = KtorPropertySearcherService.getInstance(project)
    val port = searcher.findKey(module, "ktor.deployment.port")!!
    // The element found is the whole key-value line, "port: 8080".
    assertEquals("ktor.deployment.port" to "port: 8080", port.key to port.element.text)
    assertEquals("ktor.development", searcher.findResolvableKey(module, "ktor.development")?.key)
    // host is absent, so findKey gives null rather than its parent key.
    assertNull(searcher.findKey(module, "ktor.deployment.host"))
    // ktor.application.modules, whose value is a list, is not among the listed keys.
    assertEquals(listOf("ktor.development", "ktor.deployment.port"), searcher.getUniqKeys(module).map { it.key }.toList())
  }

  @Test
  fun `create test for route names the test after the route in a dialog that refuses an empty name`() {
    // The caret sits on {id} inside get, which is nested in route("/api").
    val file = addFile("/app/src/main/kotlin/Api.kt", "fun Application.api() {\n    routing {\n        route(\"/api\") {\n            get(\"/{id}\") {}\n        }\n    }\n}")
    val editor = EditorImpl(file).apply { caretModel.moveToOffset(file.text.indexOf("{id}")) }
    // The data context is a plain map keyed by data key names, which is enough for the action to
    // find project, editor and file.
    val data = mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.EDITOR.name to editor, CommonDataKeys.PSI_FILE.name to file)
    // Every dialog shown is answered OK, so the proposed test name is accepted.
    TestDialogManager.setTestDialog(TestDialog.OK)
    ActionManager.getInstance().getAction("Ktor.CreateRouteTest")!!.actionPerformed(AnActionEvent.createFromDataContext("test", null, DataContext { data[it] }))
    // The test class name TestGetApiId follows the route method name getApiId, and the file goes
    // under src/test/kotlin in dir.
    val test = dir.resolve("src/test/kotlin/TestGetApiId.kt").readText()
    // The generated test calls the full path, "/api" and "/{id}" joined.
    assertTrue("fun testGetApiId() = testApplication {\n        client.get(\"/api/{id}\")" in test, test)

    val dialog = KtorRouteTestDialogImpl(project, "/api", "get")
    // The test name is the dialog's single validated field; emptying it must stop the dialog from
    // closing with OK.
    dialog.validatedTextComponents.single().text = ""
    assertEquals("", dialog.testName)
    // Even though the test dialog still answers OK, the empty name makes showAndGet return false.
    assertFalse(dialog.showAndGet())
  }

  @Test
  fun `the config-key metadata gives each key its type, access, default and hints`() {
    val keys = KtorMetaConfigKeyManager.getInstance().getAllMetaConfigKeys(module).associateBy { it.name }
    val port = keys.getValue("ktor.deployment.port")
    // The port key has type java.lang.Integer, is read as a single value, and defaults to 8080.
    assertEquals(Triple("java.lang.Integer", AccessType.NORMAL, "8080"), Triple(port.type?.canonicalText, port.accessType, port.defaultValue))
    // modules is indexed, since its value is a list.
    assertEquals(AccessType.INDEXED, keys.getValue("ktor.application.modules").accessType)
    // The hints for development are exactly the two boolean values.
    assertEquals(listOf("true", "false"), keys.getValue("ktor.development").itemHint?.values?.map { it.value })
  }

  @Test
  fun `module functions extend Application, are visible and take no parameters`() {
    // Five declarations, each a different case of the module check.
    val file = addFile("/app/src/main/kotlin/com/example/Application.kt", """
      package com.example

      import io.ktor.server.application.Application

      fun Application.module() {}
      private fun Application.hidden() {}
      fun Application.configured(port: Int) {}
      fun helper() {}
      @JvmName("start")
      internal fun Application.main() {}
    """) as KtFile
    // associateBy keeps declaration order, so the values line up with the expected list.
    val functions = file.declarations.associateBy { it.name }
    // A private function gives PRIVATE_SCOPE, a parameter gives HAS_PARAMS, and no Application
    // receiver gives NO; the internal main still counts as YES.
    assertEquals(listOf(KtorModuleCandidate.YES, KtorModuleCandidate.PRIVATE_SCOPE, KtorModuleCandidate.HAS_PARAMS, KtorModuleCandidate.NO, KtorModuleCandidate.YES),
                 functions.values.map { it.checkModuleFunction() })
    assertEquals("com.example.ApplicationKt.module", functions.getValue("module").getFullFunctionName())
    // @JvmName changes the JVM method name, so the full name ends in start rather than main; the
    // class ApplicationKt comes from the file name Application.kt.
    assertEquals("com.example.ApplicationKt.start", functions.getValue("main").getFullFunctionName())
  }
}
