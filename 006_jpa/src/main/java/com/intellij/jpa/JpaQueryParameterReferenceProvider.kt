package com.intellij.jpa

import com.intellij.jpa.util.UastJpaQueryParameterResolverHelper
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.persistence.ql.JpqlParameter
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiRecursiveElementVisitor
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

/** Gives the name (or position) in `setParameter("name", value)` its reference to that parameter in the query's text. */
class JpaQueryParameterReferenceProvider : PsiReferenceProvider() {
  /**
   * The pattern this provider is registered with matches only literals, so the cast holds.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    arrayOf(ParameterReference(element as PsiLiteralExpression))

  class ParameterReference(private val literal: PsiLiteralExpression) : PsiReference {
    override fun getElement(): PsiElement = literal

    // A string's range leaves out its quotes: "id" (length 4) gives 1..3. A number, as in
    // setParameter(1, v), spans the whole literal.
    override fun getRangeInElement(): TextRange =
      if (literal.value is String) TextRange(1, literal.text.length - 1) else TextRange(0, literal.text.length)

    override fun getCanonicalText(): String = literal.value.toString()

    /** The parameter of this name in the first query of the call chain that has one. */
    override fun resolve(): PsiElement? {
      val parameterMaps = mutableListOf<MutableMap<String, PsiElement>>()
      JpqlParameterResolver.processPossibleQueryElementsByParameter(literal, parameterMaps, Ref(false))
      // Queries are tried in chain order; the first one with a parameter of this name wins.
      return parameterMaps.firstNotNullOfOrNull { it[canonicalText] }
    }
  }

  /** Collects the parameters of each query text that the host injects as JPQL: name (or position) to parameter. */
  private object JpqlParameterResolver : UastJpaQueryParameterResolverHelper() {
    override fun addParamMap(injectedPsi: PsiElement, result: MutableList<MutableMap<String, PsiElement>>, context: Ref<Boolean>) {
      val parameters = LinkedHashMap<String, PsiElement>()
      injectedPsi.accept(object : PsiRecursiveElementVisitor() {
        override fun visitElement(element: PsiElement) {
          // A parameter used twice resolves to its first occurrence.
          if (element is JpqlParameter) parameters.putIfAbsent(element.name, element)
          super.visitElement(element)
        }
      })
      result += parameters
    }
  }
}
