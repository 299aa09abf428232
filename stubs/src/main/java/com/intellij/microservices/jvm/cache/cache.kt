// Stand-in for the microservices plugin's caches: values kept per project until its files change, and the JAM elements
// of the annotated methods of the project and its libraries.
package com.intellij.microservices.jvm.cache

import com.intellij.jam.reflect.JamMethodMeta
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.semantic.SemKey
import com.intellij.semantic.SemService

/** The key of a cached value of type [T]. */
class CacheKeyPair<T>(val name: String)

/** Keeps values of a project until its files change. */
class CacheValueHolder internal constructor(internal val project: Project) {
  private val values = HashMap<CacheKeyPair<*>, Pair<Long, Any?>>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getCachedValue(key: CacheKeyPair<T>, compute: () -> T): T = synchronized(values) {
    val stamp = PsiManager.getInstance(project).modificationTracker.modificationCount
    values[key]?.takeIf { it.first == stamp }?.let { return it.second as T }
    compute().also { values[key] = stamp to it }
  }
}

object ScopedCacheValueHolders {
  private val holders = java.util.WeakHashMap<Project, CacheValueHolder>()

  @JvmStatic
  fun asCacheValueHolder(project: Project): CacheValueHolder = synchronized(holders) { holders.getOrPut(project) { CacheValueHolder(project) } }
}

object JamCachedSearchUtils {
  private fun methods(holder: CacheValueHolder, annotation: String): List<PsiMethod> =
    AnnotatedElementsSearch.searchElements(annotation, GlobalSearchScope.allScope(holder.project), PsiMethod::class.java).findAll().toList()

  /** The elements of [key] on each annotation [annotation] of the methods that carry it. */
  fun <T> sequenceJamMethodsWithLibsCache(holder: CacheValueHolder, cacheKey: CacheKeyPair<List<T>>, key: SemKey<T>, annotation: String): Sequence<T> =
    holder.getCachedValue(cacheKey) {
      val sem = SemService.getSemService(holder.project)
      methods(holder, annotation).flatMap { method -> method.annotations.filter { it.qualifiedName == annotation }.flatMap { sem.getSemElements(key, it) } }
    }.asSequence()

  /** The element [meta] makes of each method that carries [annotation]. */
  fun <T> sequenceJamMethodsWithLibsCache(holder: CacheValueHolder, cacheKey: CacheKeyPair<List<T>>, meta: JamMethodMeta<T>, annotation: String): Sequence<T> =
    holder.getCachedValue(cacheKey) { methods(holder, annotation).mapNotNull { meta.getJamElement(it) } }.asSequence()
}
