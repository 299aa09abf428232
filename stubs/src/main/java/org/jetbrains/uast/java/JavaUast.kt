// Stand-in for the host's UAST of Java: UAST elements that wrap the Java PSI, the converter that builds them, and the
// types of names and calls whose declarations are in the project.
package org.jetbrains.uast.java

import com.intellij.psi.*
import com.intellij.psi.impl.source.PsiStatementImpl
import org.jetbrains.uast.*

object JavaUastConverter {
  /** The UAST element of [element] that is an instance of [requested], or null. */
  fun convert(element: PsiElement, requested: Class<out UElement>): UElement? {
    // Statements other than return and throw, and PSI kinds not listed, give null here, whereas
    // Java UAST also converts if statements, loops and other statements.
    val result: UElement = when (element) {
      is UElement -> element
      is PsiJavaFile -> JavaUFile(element)
      is PsiClass -> JavaUClass(element)
      is PsiMethod -> JavaUMethod(element)
      is PsiField -> JavaUField(element)
      is PsiParameter -> JavaUParameter(element)
      is PsiVariable -> JavaULocalVariable(element)
      is PsiAnnotation -> JavaUAnnotation(element)
      is PsiTypeElement -> JavaUTypeReferenceExpression(element)
      is PsiLiteralExpression -> JavaULiteralExpression(element)
      is PsiMethodCallExpression ->
        if (element.methodExpression.qualifierExpression == null || requested.isAssignableFrom(JavaUCallExpression::class.java))
          JavaUCallExpression(element)
        else JavaUQualifiedReferenceExpression(element)
      is PsiReferenceExpression ->
        if (element.qualifierExpression == null) JavaUSimpleNameReferenceExpression(element) else JavaUQualifiedReferenceExpression(element)
      is com.intellij.psi.impl.source.PsiPolyadicExpressionImpl -> JavaUPolyadicExpression(element)
      is PsiLambdaExpression -> JavaULambdaExpression(element)
      is PsiIdentifier -> JavaUIdentifier(element)
      is PsiCodeBlock -> JavaUBlockExpression(element)
      is PsiStatementImpl -> when (element.keyword) {
        "return" -> JavaUReturnExpression(element)
        "throw" -> JavaUThrowExpression(element)
        else -> return null
      }
      is PsiArrayInitializerMemberValue -> JavaUAnnotationArrayInitializer(element)
      is PsiNewExpression -> JavaUConstructorCallExpression(element)
      is PsiExpression -> JavaUExpression(element)
      else -> return null
    }
    return result.takeIf { requested.isInstance(it) }
  }

  internal fun parentOf(element: PsiElement): UElement? =
    generateSequence(element.parent) { if (it is PsiFile) null else it.parent }.firstNotNullOfOrNull { convert(it, UElement::class.java) }

  internal fun expression(element: PsiElement?): UExpression? = element?.let { convert(it, UExpression::class.java) as UExpression? }

  /** The UAST children of [element]: the nearest PSI elements below it that convert. */
  fun childrenOf(element: UElement): List<UElement> = when (element) {
    is JavaUQualifiedReferenceExpression -> listOf(element.receiver, element.selector)
    is JavaUCallExpression -> element.valueArguments
    is JavaUSimpleNameSelector -> emptyList()
    else -> element.sourcePsi?.children.orEmpty().flatMap(::convertedOrChildren)
  }

  /** A qualified call a.b() is, as a child, the qualified expression of a and b(). */
  private fun convertedOrChildren(psi: PsiElement): List<UElement> =
    (if (psi is PsiMethodCallExpression && psi.methodExpression.qualifierExpression != null) JavaUQualifiedReferenceExpression(psi)
    else convert(psi, UElement::class.java))?.let { listOf(it) } ?: psi.children.flatMap(::convertedOrChildren)
}

/** The type of a variable's name or of a call, where the project declares it. */
internal fun typeOfExpression(element: PsiElement): PsiType? = when (element) {
  is PsiReferenceExpression -> if (element.qualifierExpression == null) (resolveName(element, element.referenceName) as? PsiVariable)?.type else null
  is PsiMethodCallExpression -> resolveMethod(element)?.returnType
  else -> null
}

/** The method of the class of the call's qualifier (its type's class, or the class it names) or of the enclosing class. */
internal fun resolveMethod(call: PsiMethodCallExpression): PsiMethod? {
  val qualifier = call.methodExpression.qualifierExpression
  // An unqualified call is looked up only in the innermost enclosing class and its supertypes,
  // whereas Java also searches outer classes and statically imported methods.
  val aClass = if (qualifier == null) com.intellij.psi.util.PsiTreeUtil.getParentOfType(call, PsiClass::class.java)
  else (typeOfExpression(qualifier) as? PsiClassType)?.resolve()
       ?: (qualifier as? PsiReferenceExpression)?.let { resolveName(it, it.referenceName) as? PsiClass }
  // Overloads are told apart only by argument count, with no argument types or varargs checked,
  // unlike Java's resolution.
  return aClass?.findMethodsByName(call.methodExpression.referenceName, true)?.firstOrNull { it.parameterList.parametersCount == call.arguments.size }
}

/** A UAST element over one PSI element: equal to another over the same element. */
abstract class JavaUElementBase(private val element: PsiElement) : UElement {
  override val sourcePsi: PsiElement? get() = element

  override val uastParent: UElement? get() = JavaUastConverter.parentOf(element)

  override fun equals(other: Any?): Boolean = other is JavaUElementBase && other.javaClass == javaClass && other.element == element

  override fun hashCode(): Int = element.hashCode()

  override fun toString(): String = "${javaClass.simpleName}(${element.text})"
}

private fun visibilityOf(owner: PsiModifierListOwner): UastVisibility = when {
  owner.hasModifierProperty(PsiModifier.PUBLIC) -> UastVisibility.PUBLIC
  owner.hasModifierProperty(PsiModifier.PRIVATE) -> UastVisibility.PRIVATE
  owner.hasModifierProperty(PsiModifier.PROTECTED) -> UastVisibility.PROTECTED
  owner is PsiMember && owner.containingClass?.isInterface == true -> UastVisibility.PUBLIC
  else -> UastVisibility.PACKAGE_LOCAL
}

private fun annotationsOf(owner: PsiModifierListOwner): List<UAnnotation> = owner.annotations.map { JavaUAnnotation(it) }

class JavaUClass(override val javaPsi: PsiClass) : JavaUElementBase(javaPsi), UClass, PsiClass by javaPsi {
  override val uAnnotations: List<UAnnotation> get() = annotationsOf(javaPsi)

  override val visibility: UastVisibility get() = visibilityOf(javaPsi)

  override fun getMethods(): Array<UMethod> = javaPsi.methods.map { JavaUMethod(it) }.toTypedArray()

  override fun getFields(): Array<UField> = javaPsi.fields.map { JavaUField(it) }.toTypedArray()

  override fun getParent(): PsiElement? = javaPsi.parent

  override fun equals(other: Any?): Boolean = super<JavaUElementBase>.equals(other)

  override fun hashCode(): Int = super<JavaUElementBase>.hashCode()

  override fun toString(): String = super<JavaUElementBase>.toString()
}

class JavaUMethod(override val javaPsi: PsiMethod) : JavaUElementBase(javaPsi), UMethod, PsiMethod by javaPsi {
  override val uAnnotations: List<UAnnotation> get() = annotationsOf(javaPsi)

  override val visibility: UastVisibility get() = visibilityOf(javaPsi)

  override val uastParameters: List<UParameter> get() = javaPsi.parameterList.parameters.map { JavaUParameter(it) }

  override val returnTypeReference: UTypeReferenceExpression? get() = javaPsi.returnTypeElement?.let { JavaUTypeReferenceExpression(it) }

  override fun getParent(): PsiElement? = javaPsi.parent

  override fun equals(other: Any?): Boolean = super<JavaUElementBase>.equals(other)

  override fun hashCode(): Int = super<JavaUElementBase>.hashCode()

  override fun toString(): String = super<JavaUElementBase>.toString()
}

abstract class JavaUVariableBase(private val variable: PsiVariable) : JavaUElementBase(variable), UVariable {
  override val uAnnotations: List<UAnnotation> get() = annotationsOf(variable)

  override val visibility: UastVisibility get() = visibilityOf(variable)

  override val typeReference: UTypeReferenceExpression? get() = variable.typeElement?.let { JavaUTypeReferenceExpression(it) }

  override val uastInitializer: UExpression? get() = JavaUastConverter.expression(variable.initializer)
}

class JavaUField(override val javaPsi: PsiField) : JavaUVariableBase(javaPsi), UField, PsiField by javaPsi {
  override fun getParent(): PsiElement? = javaPsi.parent

  override fun equals(other: Any?): Boolean = super<JavaUVariableBase>.equals(other)

  override fun hashCode(): Int = super<JavaUVariableBase>.hashCode()

  override fun toString(): String = super<JavaUVariableBase>.toString()
}

class JavaUParameter(override val javaPsi: PsiParameter) : JavaUVariableBase(javaPsi), UParameter, PsiParameter by javaPsi {
  override fun getParent(): PsiElement? = javaPsi.parent

  override fun equals(other: Any?): Boolean = super<JavaUVariableBase>.equals(other)

  override fun hashCode(): Int = super<JavaUVariableBase>.hashCode()

  override fun toString(): String = super<JavaUVariableBase>.toString()
}

class JavaULocalVariable(override val javaPsi: PsiVariable) : JavaUVariableBase(javaPsi), ULocalVariable, PsiVariable by javaPsi {
  override fun getParent(): PsiElement? = javaPsi.parent

  override fun equals(other: Any?): Boolean = super<JavaUVariableBase>.equals(other)

  override fun hashCode(): Int = super<JavaUVariableBase>.hashCode()

  override fun toString(): String = super<JavaUVariableBase>.toString()
}

class JavaUAnnotation(override val javaPsi: PsiAnnotation) : JavaUElementBase(javaPsi), UAnnotation {
  override val qualifiedName: String? get() = javaPsi.qualifiedName

  override fun findAttributeValue(name: String?): UExpression? = JavaUastConverter.expression(javaPsi.findAttributeValue(name))
}

open class JavaUExpression(override val javaPsi: PsiElement) : JavaUElementBase(javaPsi), UExpression {
  /**
   * Only names of variables and calls to methods declared in the project get a type here, whereas
   * Java UAST gives every typed expression, literals included, its type.
   */
  override val expressionType: PsiType? get() = typeOfExpression(javaPsi)
}

class JavaUIdentifier(override val javaPsi: PsiIdentifier) : JavaUElementBase(javaPsi), UIdentifier {
  override val name: String get() = javaPsi.text
}

class JavaULambdaExpression(override val javaPsi: PsiLambdaExpression) : JavaUExpression(javaPsi), ULambdaExpression {
  override val valueParameters: List<UParameter> get() = javaPsi.parameterList.parameters.map { JavaUParameter(it) }

  override val body: UExpression get() = JavaUastConverter.expression(javaPsi.body)!!
}

class JavaUBlockExpression(override val javaPsi: PsiCodeBlock) : JavaUExpression(javaPsi), UBlockExpression {
  /**
   * A statement that converts to nothing, such as an if or a loop, is dropped from this list,
   * whereas Java UAST lists every statement of the block.
   */
  override val expressions: List<UExpression>
    get() = javaPsi.statements.mapNotNull { JavaUastConverter.expression(it) ?: JavaUastConverter.expression((it as? PsiStatementImpl)?.expression) }
}

class JavaUReturnExpression(override val javaPsi: PsiStatementImpl) : JavaUExpression(javaPsi), UReturnExpression {
  override val returnExpression: UExpression? get() = JavaUastConverter.expression(javaPsi.expression)

  override val jumpTarget: UElement?
    get() = generateSequence(javaPsi.parent) { it.parent }.firstOrNull { it is PsiLambdaExpression || it is PsiMethod }?.toUElement()
}

class JavaUThrowExpression(override val javaPsi: PsiStatementImpl) : JavaUExpression(javaPsi), UThrowExpression {
  override val thrownExpression: UExpression get() = JavaUastConverter.expression(javaPsi.expression)!!
}

class JavaUTypeReferenceExpression(override val javaPsi: PsiTypeElement) : JavaUExpression(javaPsi), UTypeReferenceExpression {
  override val type: PsiType get() = javaPsi.type
}

class JavaULiteralExpression(override val javaPsi: PsiLiteralExpression) : JavaUExpression(javaPsi), ULiteralExpression {
  override val value: Any? get() = javaPsi.value
}

class JavaUPolyadicExpression(private val expression: com.intellij.psi.impl.source.PsiPolyadicExpressionImpl) : JavaUExpression(expression),
                                                                                                             UPolyadicExpression {
  override val operands: List<UExpression> get() = expression.operands.mapNotNull { JavaUastConverter.expression(it) }

  /**
   * Only "+" is folded, and its operands' values are joined as text, so 1 + 2 gives "12" here
   * where Java constant evaluation gives 3. Any other operator, or an operand that is not
   * constant, gives null.
   */
  override fun evaluate(): Any? = if (expression.operator == "+") {
    operands.map { it.evaluate() ?: return null }.joinToString("")
  }
  else null
}

/** The variable, field, method or class a name refers to in the element's scope. */
internal fun resolveName(context: PsiElement, name: String): PsiElement? {
  // A local is matched in any statement of an enclosing block, even one declared after the name is
  // used, which Java scoping does not allow.
  for (e in generateSequence(context) { if (it is PsiFile) null else it.parent }) {
    when (e) {
      is PsiCodeBlock -> e.statements.mapNotNull { (it as? com.intellij.psi.impl.source.PsiStatementImpl)?.variable }
        .firstOrNull { it.name == name }?.let { return it }
      is PsiMethod -> e.parameterList.parameters.firstOrNull { it.name == name }?.let { return it }
      is PsiLambdaExpression -> e.parameterList.parameters.firstOrNull { it.name == name }?.let { return it }
      is PsiClass -> e.findFieldByName(name, true)?.let { return it }
    }
  }
  return JavaPsiFacade.getInstance(context.project).findClass((context.containingFile as? com.intellij.psi.impl.source.PsiJavaFileImpl)
                                                                ?.qualify(name) ?: name, context.resolveScope)
}

class JavaUSimpleNameReferenceExpression(override val javaPsi: PsiReferenceExpression) : JavaUExpression(javaPsi),
                                                                                      USimpleNameReferenceExpression {
  override val identifier: String get() = javaPsi.referenceName

  override fun resolve(): PsiElement? = resolveName(javaPsi, identifier)
}

/** A qualified name a.b, or a qualified call a.b(): receiver a, selector b or b(). */
class JavaUQualifiedReferenceExpression(override val javaPsi: PsiExpression) : JavaUExpression(javaPsi), UQualifiedReferenceExpression {
  private val reference: PsiReferenceExpression
    get() = (javaPsi as? PsiMethodCallExpression)?.methodExpression ?: javaPsi as PsiReferenceExpression

  override val receiver: UExpression get() = JavaUastConverter.expression(reference.qualifierExpression)!!

  override val selector: UExpression
    get() = if (javaPsi is PsiMethodCallExpression) JavaUCallExpression(javaPsi) else JavaUSimpleNameSelector(reference)

  /** A field or nested class of the class the qualifier names; a call resolves to nothing here. */
  override fun resolve(): PsiElement? = if (javaPsi is PsiMethodCallExpression) null
  else (resolveName(javaPsi, reference.qualifierExpression!!.text) as? PsiClass)?.let {
    it.findFieldByName(reference.referenceName, true) ?: it.findInnerClassByName(reference.referenceName, false)
  }

  override fun evaluate(): Any? = (resolveName(javaPsi, reference.qualifierExpression!!.text) as? PsiClass)
    ?.findFieldByName(reference.referenceName, true)?.initializer?.let { JavaUastConverter.expression(it)?.evaluate() }
}

class JavaUSimpleNameSelector(private val reference: PsiReferenceExpression) : JavaUExpression(reference), USimpleNameReferenceExpression {
  override val identifier: String get() = reference.referenceName

  /**
   * The selector b of a.b resolves to nothing here, whereas Java UAST resolves it to the field or
   * class it names.
   */
  override fun resolve(): PsiElement? = null
}

/** A constructor call new T(a, b): a call with no method name. */
class JavaUConstructorCallExpression(override val javaPsi: PsiNewExpression) : JavaUExpression(javaPsi), UCallExpression {
  override val methodName: String? get() = null

  override val receiver: UExpression? get() = null

  override val valueArguments: List<UExpression> get() = javaPsi.arguments.mapNotNull { JavaUastConverter.expression(it) }
}

/** An annotation's array value {a, b}, which UAST shows as a call with the values as arguments. */
class JavaUAnnotationArrayInitializer(override val javaPsi: PsiArrayInitializerMemberValue) : JavaUExpression(javaPsi), UCallExpression {
  override val methodName: String? get() = null

  override val receiver: UExpression? get() = null

  override val valueArguments: List<UExpression> get() = javaPsi.initializers.mapNotNull { JavaUastConverter.expression(it) }
}

class JavaUCallExpression(override val javaPsi: PsiMethodCallExpression) : JavaUExpression(javaPsi), UCallExpression {
  override val methodName: String? get() = javaPsi.methodExpression.referenceName

  override val receiver: UExpression? get() = JavaUastConverter.expression(javaPsi.methodExpression.qualifierExpression)

  override val valueArguments: List<UExpression> get() = javaPsi.arguments.mapNotNull { JavaUastConverter.expression(it) }

  override fun resolve(): PsiMethod? = resolveMethod(javaPsi)
}
