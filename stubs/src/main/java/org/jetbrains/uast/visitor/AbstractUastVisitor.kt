// Stand-in for UAST's visitors: one method per kind of element; returning true skips the element's children.
package org.jetbrains.uast.visitor

import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UThrowExpression

/**
 * Unlike UAST's UastVisitor, there are no afterVisit methods to run after an element's children.
 */
interface UastVisitor {
  fun visitElement(node: UElement): Boolean

  fun visitCallExpression(node: UCallExpression): Boolean = visitElement(node)

  fun visitLambdaExpression(node: ULambdaExpression): Boolean = visitElement(node)

  fun visitReturnExpression(node: UReturnExpression): Boolean = visitElement(node)

  fun visitThrowExpression(node: UThrowExpression): Boolean = visitElement(node)

  fun visitSimpleNameReferenceExpression(node: USimpleNameReferenceExpression): Boolean = visitElement(node)
}

abstract class AbstractUastVisitor : UastVisitor {
  override fun visitElement(node: UElement): Boolean = false
}
