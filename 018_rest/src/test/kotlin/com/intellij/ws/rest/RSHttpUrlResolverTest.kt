/*
 * Checks that the URL resolver lists the JAX-RS resource methods of the test project as endpoints
 * and resolves a concrete request path to the matching one. Each test adds annotation stubs and
 * Java sources, then compares one-line presentations of the targets.
 */
package com.intellij.ws.rest

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.UrlTargetInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RSHttpUrlResolverTest : RestTestProject() {
  /**
   * Renders a target as its methods joined by commas, its full path with variables shown by name,
   * and its query parameter names, so the list method becomes "GET /api/users [page, size]".
   */
  private fun presentation(target: UrlTargetInfo) =
    target.methods.joinToString(",") + " " + target.path.getPresentation(UrlPath.FULL_PATH_VARIABLE_PRESENTATION) + " " + target.queryParameters

  @Test
  fun `each resource method is served at the application path, the class path and its own path`() {
    addJaxRs()
    addFile("shop/ShopApplication.java", """
      package shop;
      import javax.ws.rs.ApplicationPath;
      @ApplicationPath("/api") public class ShopApplication {}
    """)
    addFile("shop/UserResource.java", """
      package shop;
      import javax.ws.rs.*;
      @Path("users/")
      public class UserResource {
        @GET public String list(@QueryParam("page") int page, @QueryParam("size") int size) { return ""; }
        @POST @Path("/{id: \\d+}") public String update(@PathParam("id") long id) { return ""; }
        public String helper() { return ""; }
      }
    """)

    val manager = UrlResolverManager.getInstance(project)

    // The trailing slash of users/ and the leading slash of /{id: \\d+} merge into one separator,
    // and the id's regex is left out of the path. helper has no method designator, so it yields no
    // target.
    assertEquals(listOf("GET /api/users [page, size]", "POST /api/users/{id} []"), manager.getVariants().map(::presentation))
    val request = UrlResolveRequest(UrlPath(listOf(UrlPath.PathSegment.Exact("api"), UrlPath.PathSegment.Exact("users"),
                                                   UrlPath.PathSegment.Exact("42"))), "POST")
    // The literal segment 42 matches the {id} variable, and POST selects the update target.
    assertEquals(listOf("POST /api/users/{id} []"), manager.resolve(request).map(::presentation))
  }

  @Test
  fun `a sub-resource locator leads to the resource methods of the class it returns, and a locator cycle ends`() {
    addJaxRs("jakarta")
    addFile("shop/OrderResource.java", """
      package shop;
      import jakarta.ws.rs.*;
      @Path("orders")
      public class OrderResource {
        @Path("{id}/items") public ItemResource items() { return null; }
      }
    """)
    addFile("shop/ItemResource.java", """
      package shop;
      import jakarta.ws.rs.*;
      public class ItemResource {
        @GET public String list() { return ""; }
        @Path("back") public OrderResource back() { return null; }
      }
    """)

    // ItemResource has no @Path of its own, so it is reached only through the items locator. The
    // single expected entry shows that the back locator, which returns OrderResource again, adds
    // no /orders/{id}/items/back/... paths.
    assertEquals(listOf("GET /orders/{id}/items []"), UrlResolverManager.getInstance(project).getVariants().map(::presentation))
  }
}
