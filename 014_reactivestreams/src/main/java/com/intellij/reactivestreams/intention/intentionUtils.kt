package com.intellij.reactivestreams.intention

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiIfStatement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.generate.UastElementFactory

/** Ends a rewrite that cannot go on, naming the element it stopped at. */
fun failPsi(element: PsiElement, message: String = "unexpected element"): Nothing =
  throw IllegalStateException("$message: ${element.text}")

/**
 * Adds `return;` after the statement of this expression. A statement that is the branch of an if without braces gets
 * them first, so the return stays in the branch.
 */
fun UExpression.addReturnAfter(factory: UastElementFactory) {
  val psi = sourcePsi ?: return
  // The statement is the ancestor whose parent is a code block or an if. Failing to find one ends
  // the rewrite.
  var statement = generateSequence(psi) { it.parent }.firstOrNull { it.parent is PsiCodeBlock || it.parent is PsiIfStatement }
                  ?: failPsi(psi, "no statement to add a return after")
  // A branch without braces is wrapped first. Otherwise the added return would land after the
  // whole if.
  if (statement.parent !is PsiCodeBlock) {
    val block = JavaPsiFacade.getInstance(psi.project).elementFactory.createMethodFromText("void m() { ${statement.text} }", psi).body!!
    // After the replace, the statement is the copy inside the new block, so the return goes after
    // it.
    statement = (statement.replace(block) as PsiCodeBlock).statements.last()
  }
  val returnStatement = factory.createReturnExpression(null, true, psi)?.sourcePsi ?: failPsi(psi, "cannot create return")
  statement.parent.addAfter(returnStatement, statement)
}
