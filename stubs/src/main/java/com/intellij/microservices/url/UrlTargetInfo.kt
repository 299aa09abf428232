// Stand-in for the host's URL targets: the endpoints that the frameworks of a project declare, as a list that the start or a test fills.
package com.intellij.microservices.url

import com.intellij.openapi.components.Service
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

  fun resolveToPsiElement(): PsiElement?
}

@Service(Service.Level.PROJECT)
class UrlResolverManager {
  val targets: MutableList<UrlTargetInfo> = CopyOnWriteArrayList()

  fun getVariants(): List<UrlTargetInfo> = targets

  companion object {
    fun getInstance(project: Project): UrlResolverManager = project.getService(UrlResolverManager::class.java)
  }
}
