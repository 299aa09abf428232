/*
 * Resolves the string passed to createNamedQuery to the named query of that name. Each resolve
 * collects the queries anew: from every unit of every persistence facet, it takes the classes of
 * the entities and mapped superclasses. It then drops duplicate classes and reads each class's
 * javax and jakarta named-query annotations, single and container. The first query whose name
 * equals the literal's value is the target.
 */
package com.intellij.jpa

import com.intellij.jam.reflect.JamAnnotationAttributeMeta
import com.intellij.jam.reflect.JamAnnotationMeta
import com.intellij.jpa.model.annotations.mapping.NamedQueryBaseImpl
import com.intellij.jpa.model.annotations.mapping.NamedQueryBaseImpl.NamedImpl
import com.intellij.jpa.model.annotations.mapping.NamedQueryBaseImpl.NativeImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.persistence.model.PersistenceQuery
import com.intellij.persistence.util.PersistenceCommonUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementRef
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

/** Gives the name in `createNamedQuery("name")` its reference to the named query of the project's persistence units. */
class JpaQueryReferenceProvider : PsiReferenceProvider() {
  /**
   * The element is cast to a literal without a check, so the pattern it is registered with must
   * only match literals.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    arrayOf(QueryReference(element as PsiLiteralExpression))

  class QueryReference(private val literal: PsiLiteralExpression) : PsiReference {
    override fun getElement(): PsiElement = literal

    // The range leaves out the two quotes, e.g. in "byName" it covers byName.
    override fun getRangeInElement(): TextRange = TextRange(1, literal.text.length - 1)

    override fun getCanonicalText(): String = literal.value as String

    // Navigates to the query's identifying element; the result is null when no query has this
    // name.
    override fun resolve(): PsiElement? = (resolveQuery() as? NamedQueryBaseImpl)?.identifyingPsiElement

    /** The named query, plain or native, of this name on the entities and mapped superclasses of the project's units. */
    fun resolveQuery(): PersistenceQuery? = getNamedQueries(literal.project).firstOrNull { it.name.value == canonicalText }
  }

  private companion object {
    /** The named queries of the entities and mapped superclasses of the project's persistence units. */
    fun getNamedQueries(project: Project): List<NamedQueryBaseImpl> =
      PersistenceCommonUtil.getAllPersistenceFacets(project).flatMap { facet ->
        facet.persistenceUnits.flatMap { unit ->
          val helper = facet.getEntityMappings(unit)?.modelHelper
          // A unit without entity mappings or a model helper adds nothing.
          helper?.persistentEntities.orEmpty() + helper?.persistentSuperclasses.orEmpty()
        }
      }.mapNotNull { it.clazz.value }.distinct().flatMap(::getNamedQueries)

    /** The queries of [aClass]'s named-query annotations and of the entries of their containers, javax and jakarta. */
    fun getNamedQueries(aClass: PsiClass): List<NamedQueryBaseImpl> {
      // Single annotations come first, plain before native, then the entries of each container; if
      // a name is declared twice, resolveQuery takes the first in this order.
      val result = mutableListOf<NamedQueryBaseImpl>()
      for (meta in listOf(NamedQueryBaseImpl.JAVAX_NAMED_QUERY, NamedQueryBaseImpl.JAKARTA_NAMED_QUERY)) {
        meta.getAnnotation(aClass)?.let { result += NamedImpl(it) }
      }
      for (meta in listOf(NamedQueryBaseImpl.JAVAX_NAMED_NATIVE_QUERY, NamedQueryBaseImpl.JAKARTA_NAMED_NATIVE_QUERY)) {
        meta.getAnnotation(aClass)?.let { result += NativeImpl(it) }
      }
      // Each container annotation is paired with the attribute meta that reads its value array as
      // queries.
      val containers: Map<JamAnnotationMeta, JamAnnotationAttributeMeta.Collection<out NamedQueryBaseImpl>> = mapOf(
        NamedQueryBaseImpl.JAVAX_NAMED_QUERIES to NamedQueryBaseImpl.JAVAX_NAMED_QUERIES_VALUE_META,
        NamedQueryBaseImpl.JAKARTA_NAMED_QUERIES to NamedQueryBaseImpl.JAKARTA_NAMED_QUERIES_VALUE_META,
        NamedQueryBaseImpl.JAVAX_NAMED_NATIVE_QUERIES to NamedQueryBaseImpl.JAVAX_NAMED_NATIVE_QUERIES_VALUE_META,
        NamedQueryBaseImpl.JAKARTA_NAMED_NATIVE_QUERIES to NamedQueryBaseImpl.JAKARTA_NAMED_NATIVE_QUERIES_VALUE_META)
      for ((container, entries) in containers) {
        // PsiElementRef.real wraps the found container annotation so that the attribute meta can
        // read all its entries.
        container.getAnnotation(aClass)?.let { result += entries.getJam(PsiElementRef.real(it)) }
      }
      return result
    }
  }
}
