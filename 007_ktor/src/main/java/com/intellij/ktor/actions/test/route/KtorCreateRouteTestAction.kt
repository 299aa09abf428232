/*
 * Offers a test for the Ktor route handler at the caret. findRoute walks the UAST ancestors of the
 * caret's element to get the handler's HTTP method and its full path. update and actionPerformed
 * both call findRoute, so the action is shown only where a handler is found. After the dialog
 * names the test, a Kotlin testApplication test that calls the path with the matching client
 * method is written under src/test/kotlin.
 */
package com.intellij.ktor.actions.test.route

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.withContainingElements
import java.nio.file.Files
import java.nio.file.Path

/** "Create test for route": on a route handler (get("/path") { }), names a test in a dialog and writes it to src/test/kotlin. */
class KtorCreateRouteTestAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = findRoute(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val (route, methodName) = findRoute(e) ?: return
    val dialog: KtorRouteTestDialog = KtorRouteTestDialogImpl(project, route, methodName)
    if (!dialog.showAndGet()) return
    val testName = dialog.testName
    // The class is named after the test with its first letter uppercased, so "testGetApiId"
    // becomes "TestGetApiId" in TestGetApiId.kt.
    val className = testName.replaceFirstChar(Char::uppercaseChar)
    // Nothing is written for a project without a base path, and an existing file of the same name
    // is replaced.
    val file = Path.of(project.basePath ?: return, "src", "test", "kotlin", "$className.kt")
    Files.createDirectories(file.parent)
    // trimMargin strips each line up to its leading bar, so the generated code starts at column
    // zero.
    Files.writeString(file, """
      |import io.ktor.client.request.*
      |import io.ktor.server.testing.*
      |import kotlin.test.Test
      |
      |class $className {
      |    @Test
      |    fun $testName() = testApplication {
      |        client.$methodName("$route")
      |    }
      |}
      |""".trimMargin())
  }

  companion object {
    private val HTTP_METHODS = setOf("get", "post", "put", "patch", "delete", "head", "options")

    /** The full path and HTTP method of the route handler at the caret; the paths of enclosing route(...) calls come first. */
    private fun findRoute(e: AnActionEvent): Pair<String, String>? {
      val editor = e.getData(CommonDataKeys.EDITOR) ?: return null
      val element = e.getData(CommonDataKeys.PSI_FILE)?.findElementAt(editor.caretModel.offset) ?: return null
      // withContainingElements yields the element and then its parents outward, so calls runs from
      // the innermost call to the outermost.
      val calls = element.toUElement()?.withContainingElements?.filterIsInstance<UCallExpression>()?.toList() ?: return null
      // The handler is the innermost call named after an HTTP method.
      val handler = calls.firstOrNull { it.methodName in HTTP_METHODS } ?: return null
      // Calls inside the handler are dropped, and then only the handler and enclosing route calls
      // are kept. For route("/api") { get("/{id}") }, the kept calls give ["/{id}", "/api"], which
      // reversed joins to "/api/{id}". Calls whose first argument is not a constant string are
      // skipped.
      val path = calls.dropWhile { it != handler }.filter { it == handler || it.methodName == "route" }
        .mapNotNull { it.valueArguments.firstOrNull()?.evaluate() as? String }.reversed().joinToString("")
      // methodName cannot be null here, because the handler was matched by its name.
      return path to handler.methodName!!
    }
  }
}
