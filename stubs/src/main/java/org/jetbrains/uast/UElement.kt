// Stand-in for UAST, the host's language-independent tree over PSI: its elements, declarations and expressions.
package org.jetbrains.uast

import com.intellij.lang.Language
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import org.jetbrains.uast.java.JavaUastConverter
import org.jetbrains.uast.visitor.UastVisitor

interface UElement {
  /** The element of the source this one is built from. */
  val sourcePsi: PsiElement?

  /** The Java view of this element. */
  val javaPsi: PsiElement?

  @Deprecated("use sourcePsi or javaPsi")
  val psi: PsiElement?
    get() = javaPsi

  val uastParent: UElement?

  val lang: Language
    get() = sourcePsi?.language ?: Language.ANY

  /** Shows this element to [visitor], then its children unless the visitor returns true. */
  fun accept(visitor: UastVisitor) {
    // Only these kinds get their own visit method; literals, blocks and the rest go to
    // visitElement, and no afterVisit method is called, unlike UAST.
    val skipChildren = when (this) {
      is UReturnExpression -> visitor.visitReturnExpression(this)
      is UThrowExpression -> visitor.visitThrowExpression(this)
      is ULambdaExpression -> visitor.visitLambdaExpression(this)
      is UCallExpression -> visitor.visitCallExpression(this)
      is USimpleNameReferenceExpression -> visitor.visitSimpleNameReferenceExpression(this)
      else -> visitor.visitElement(this)
    }
    if (!skipChildren) JavaUastConverter.childrenOf(this).forEach { it.accept(visitor) }
  }
}

fun <T : PsiElement> UElement.getAsJavaPsiElement(clazz: Class<T>): T? = javaPsi?.takeIf { clazz.isInstance(it) }?.let(clazz::cast)

interface UAnnotated : UElement {
  val uAnnotations: List<UAnnotation>

  fun findAnnotation(fqName: String): UAnnotation? = uAnnotations.firstOrNull { it.qualifiedName == fqName }
}

interface UAnnotation : UExpression {
  override val javaPsi: PsiAnnotation?

  val qualifiedName: String?

  fun findAttributeValue(name: String?): UExpression?

  /** The attribute's value as written, or null when it is not written. */
  fun findDeclaredAttributeValue(name: String?): UExpression? = findAttributeValue(name)
}

enum class UastVisibility { PUBLIC, PRIVATE, PROTECTED, PACKAGE_LOCAL, LOCAL }

interface UClass : UDeclaration, PsiClass {
  override val javaPsi: PsiClass

  override fun getMethods(): Array<UMethod>

  override fun getFields(): Array<UField>
}

interface UMethod : UDeclaration, PsiMethod {
  override val javaPsi: PsiMethod

  val uastParameters: List<UParameter>

  val returnTypeReference: UTypeReferenceExpression?

  val uastBody: UExpression?
    get() = javaPsi.body?.let { JavaUastConverter.convert(it, UExpression::class.java) as UExpression? }
}

interface UVariable : UDeclaration, PsiVariable {
  override val javaPsi: PsiVariable

  val typeReference: UTypeReferenceExpression?

  val uastInitializer: UExpression?
}

interface UField : UVariable, PsiField {
  override val javaPsi: PsiField
}

interface UParameter : UVariable, PsiParameter {
  override val javaPsi: PsiParameter
}

interface ULocalVariable : UVariable

interface UExpression : UElement {
  /** The constant value of the expression, or null when it is not a constant. */
  fun evaluate(): Any? = null

  /** The type, where the declaration that gives it is known. */
  val expressionType: PsiType?
    get() = null
}

/** The name token of a declaration or a reference. */
interface UIdentifier : UElement {
  val name: String
}

interface ULambdaExpression : UExpression {
  val valueParameters: List<UParameter>

  /** The body: an expression, or a block of them. */
  val body: UExpression
}

interface UBlockExpression : UExpression {
  val expressions: List<UExpression>
}

interface UReturnExpression : UExpression {
  val returnExpression: UExpression?

  /** The lambda or method the return leaves. */
  val jumpTarget: UElement?
}

interface UThrowExpression : UExpression {
  val thrownExpression: UExpression
}

enum class UastCallKind { METHOD_CALL }

/** The expression's value when it is a constant string. */
fun UExpression.evaluateString(): String? = evaluate() as? String

interface UTypeReferenceExpression : UExpression {
  val type: PsiType
}

interface ULiteralExpression : UExpression {
  val value: Any?

  override fun evaluate(): Any? = value
}

interface UPolyadicExpression : UExpression {
  val operands: List<UExpression>
}

interface UReferenceExpression : UExpression {
  fun resolve(): PsiElement?

  val resolvedName: String?
    get() = (resolve() as? com.intellij.psi.PsiNamedElement)?.name
}

interface USimpleNameReferenceExpression : UReferenceExpression {
  val identifier: String
}

interface UQualifiedReferenceExpression : UReferenceExpression {
  val receiver: UExpression

  val selector: UExpression
}

interface UCallExpression : UExpression {
  val methodName: String?

  val receiver: UExpression?

  val valueArguments: List<UExpression>

  /** The type of the object the method is called on (given or implied), or null when it is unknown. */
  val receiverType: PsiType?
    get() = null

  val valueArgumentCount: Int
    get() = valueArguments.size

  /**
   * Takes the argument at position i; named arguments and varargs are not matched to their
   * parameter as UAST does.
   */
  fun getArgumentForParameter(i: Int): UExpression? = valueArguments.getOrNull(i)

  /** The method called, where its class is in the project. */
  fun resolve(): PsiMethod? = null
}
