// Stand-in for the host's URL targets: the endpoints that the frameworks of a project declare, from the frameworks' resolvers
// (extension point com.intellij.microservices.urlResolverFactory) and a list that the start or a test fills.
package com.intellij.microservices.url

import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

interface UrlTargetInfo {
  val path: UrlPath
  val methods: Set<String>
  val icon: Icon

  /** Where the target is declared, as shown beside it. */
  val source: String
  val module: Module?

  /** The names of the query parameters that the target reads. */
  val queryParameters: List<String>
    get() = emptyList()

  fun resolveToPsiElement(): PsiElement?
}

/** A request for the targets of a URL: its path, and its HTTP method when known. */
class UrlResolveRequest(val path: UrlPath, val method: String? = null)

/** A framework's targets in one project. */
interface UrlResolver {
  fun getVariants(): Iterable<UrlTargetInfo>

  fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo>
}

interface UrlResolverFactory {
  fun forProject(project: Project): UrlResolver?

  companion object {
    val EP_NAME: ExtensionPointName<UrlResolverFactory> = ExtensionPointName("com.intellij.microservices.urlResolverFactory")
  }
}

@Service(Service.Level.PROJECT)
class UrlResolverManager(private val project: Project) {
  val targets: MutableList<UrlTargetInfo> = CopyOnWriteArrayList()

  private fun resolvers(): List<UrlResolver> = UrlResolverFactory.EP_NAME.extensionList.mapNotNull { it.forProject(project) }

  fun getVariants(): List<UrlTargetInfo> = targets + resolvers().flatMap { it.getVariants() }

  /** The frameworks' targets that [request] reaches. */
  fun resolve(request: UrlResolveRequest): List<UrlTargetInfo> = resolvers().flatMap { it.resolve(request) }

  companion object {
    fun getInstance(project: Project): UrlResolverManager = project.getService(UrlResolverManager::class.java)
  }
}
