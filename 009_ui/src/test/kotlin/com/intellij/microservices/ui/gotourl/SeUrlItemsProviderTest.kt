/*
 * Registers three URL targets with the UrlResolverManager of an opened project. It takes the items
 * provider from the first SeItemsProviderFactory extension that returns one, and collects the rows
 * for "/api/users/42". The test checks two matching rules: an exact segment must match in full,
 * while a variable segment takes any typed value. It also checks that rows come in registration
 * order, with their highlighted ranges, weights, HTTP methods, source text and icon.
 */
package com.intellij.microservices.ui.gotourl

import com.intellij.ide.ui.icons.rpcId
import com.intellij.microservices.ui.icons.MicroservicesUIIcons
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectManagerEx
import com.intellij.platform.searchEverywhere.SeItemsProviderFactory
import com.intellij.platform.searchEverywhere.SeTargetItemPresentation
import com.intellij.platform.searchEverywhere.SeTargetItemPresentation.SerializableRange
import com.intellij.psi.PsiElement
import com.intellij.testFramework.TestApplication
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SeUrlItemsProviderTest : TestApplication() {
  /**
   * A target with a fixed icon and source, no module and no PSI element, so only the path and the
   * methods vary.
   */
  private class Target(override val path: UrlPath, override val methods: Set<String>) : UrlTargetInfo {
    override val icon = MicroservicesUIIcons.EndpointsAction
    override val source = "UserController.kt"
    override val module: Module? = null
    override fun resolveToPsiElement(): PsiElement? = null
  }

  /**
   * Builds a UrlPath from the segments, in the given order.
   */
  private fun path(vararg segments: PathSegment) = UrlPath(segments.toList())

  @Test
  fun `a typed path lists the endpoints whose segments match, highlighting the exact ones`() = runBlocking {
    val project = ProjectManagerEx.getInstanceEx().openProject(dir)
    val users = PathSegment.Exact("users")
    UrlResolverManager.getInstance(project).targets += listOf(
      Target(path(PathSegment.Exact("api"), users, PathSegment.Variable("id")), setOf("GET")),
      Target(path(PathSegment.Exact("api"), PathSegment.Exact("orders"), PathSegment.Variable("id")), setOf("GET")),
      Target(path(PathSegment.Exact("api"), users, PathSegment.Variable("id"), PathSegment.Exact("posts")), setOf("GET", "POST")),
    )
    val provider = SeItemsProviderFactory.EP_NAME.extensionList.firstNotNullOf { it.getItemsProvider(project, DataContext.EMPTY_CONTEXT) }

    val rows = ArrayList<SeUrlItem>()
    // The collector always returns true, so every row is collected.
    provider.collectItems("/api/users/42") { rows += it as SeUrlItem; true }

    val presentations = rows.map { it.presentation() as SeTargetItemPresentation }
    assertEquals(listOf("/api/users/{id}", "/api/users/{id}/posts"), presentations.map { it.presentableText })
    // The offset starts at 1, past the leading slash. "api" covers 0..3 and is shifted to 1..4.
    // The offset then grows by 3+1 to 5, so "users" becomes 5..10. The variable {id} adds no
    // range.
    assertEquals(listOf(SerializableRange(1, 4), SerializableRange(5, 10)), presentations[0].presentableTextRanges)
    // The weight is the sum of the matched fragment lengths, 3+5=8. The untyped "posts" segment of
    // the second target adds nothing.
    assertEquals(listOf(8, 8), rows.map { it.weight() })
    // setOf keeps insertion order, so the joined methods read "GET, POST".
    assertEquals(listOf("GET", "GET, POST"), presentations.map { it.extendedDescription })
    assertEquals("(UserController.kt)", presentations[0].containerText)
    assertEquals(MicroservicesUIIcons.EndpointsAction.rpcId(), presentations[0].iconId)
  }
}
