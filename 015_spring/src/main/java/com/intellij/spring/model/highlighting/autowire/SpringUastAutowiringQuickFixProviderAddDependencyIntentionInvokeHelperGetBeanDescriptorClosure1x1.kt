package com.intellij.spring.model.highlighting.autowire

import com.intellij.microservices.jvm.inject.InjectionGeneratorHelper
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.visitor.AbstractUastVisitor
import java.util.concurrent.atomic.AtomicReference

/**
 * Names the injection after the unresolved reference it is added for: where a reference in the visited method or class
 * has the identifier of [expression] and resolves to nothing, the injected name becomes that identifier.
 */
class SpringUastAutowiringQuickFixProviderAddDependencyIntentionInvokeHelperGetBeanDescriptorClosure1x1(
  private val expression: USimpleNameReferenceExpression?,
  private val helper: InjectionGeneratorHelper<*>,
  private val injectedName: AtomicReference<String?>,
) : AbstractUastVisitor() {
  override fun visitSimpleNameReferenceExpression(node: USimpleNameReferenceExpression): Boolean {
    // Only references that still resolve to nothing count, so a same-named use that already points
    // somewhere does not rename the injection. When several match, the last one visited wins.
    if (expression != null && node.identifier == expression.identifier && node.resolve() == null) injectedName.set(node.identifier)
    // Returning false lets the visitor go on into the children.
    return false
  }
}
