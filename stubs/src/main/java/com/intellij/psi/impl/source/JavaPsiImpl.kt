// Stand-in for the host's Java PSI: files, classes, members, annotations and the expressions of their values and bodies,
// built by the parser in JavaParser.kt or by hand, and edited in place.
package com.intellij.psi.impl.source

import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.*
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.java.JavaUastConverter
import org.jetbrains.uast.java.resolveMethod

private val JAVA_LANG = setOf("Object", "String", "Long", "Integer", "Short", "Byte", "Boolean", "Character", "Double", "Float",
                              "Number", "Void", "Enum", "Class", "Iterable", "Runnable", "Deprecated", "Override", "SuppressWarnings",
                              "Math", "System", "Exception", "RuntimeException", "Throwable", "Error", "Record", "Comparable", "CharSequence")

class PsiJavaFileImpl(project: Project, file: LightVirtualFile) : PsiFileBase(project, file, JavaLanguage.INSTANCE), PsiJavaFile {
  var packageStatement: String = ""
  val imports = mutableListOf<String>()
  val classes = mutableListOf<PsiClassImpl>()

  override fun getPackageName(): String = packageStatement

  override fun getClasses(): Array<PsiClass> = classes.toTypedArray()

  override fun getImportNames(): List<String> = imports

  override fun importClass(aClass: PsiClass): Boolean {
    val name = aClass.qualifiedName ?: return false
    if (name in imports) return false
    imports += name
    changed()
    return true
  }

  override fun getChildren(): Array<PsiElement> = classes.toTypedArray()

  override fun add(element: PsiElement): PsiElement = (element as PsiClassImpl).also { classes += adopt(it); changed() }

  override fun removeChild(child: PsiElement) {
    classes.remove(child)
  }

  /** The qualified name of the class [name] as written in this file: through its imports, its package and java.lang. */
  fun qualify(name: String): String {
    val first = name.substringBefore('.')
    if (first != name) return if (first[0].isLowerCase()) name else qualify(first) + name.substring(first.length)
    imports.firstOrNull { it.endsWith(".$name") }?.let { return it }
    fun declared(classes: List<PsiClass>): PsiClass? =
      classes.firstOrNull { it.name == name } ?: classes.firstNotNullOfOrNull { declared(it.innerClasses.toList()) }
    declared(classes)?.let { return it.qualifiedName!! }
    val facade = JavaPsiFacade.getInstance(project)
    val scope = GlobalSearchScope.allScope(project)
    val samePackage = if (packageStatement.isEmpty()) name else "$packageStatement.$name"
    if (facade.findClass(samePackage, scope) != null) return samePackage
    val onDemand = imports.filter { it.endsWith(".*") }.map { it.removeSuffix("*") + name }
    onDemand.firstOrNull { facade.findClass(it, scope) != null }?.let { return it }
    // Only the names in JAVA_LANG fall back to java.lang, while in Java, and in IntelliJ's
    // resolution, every java.lang class is visible without an import.
    if (name in JAVA_LANG) return "java.lang.$name"
    return onDemand.firstOrNull { !it.startsWith("java.") } ?: samePackage
  }

  override fun write(out: Out) {
    if (packageStatement.isNotEmpty()) out.t("package $packageStatement;\n\n")
    imports.forEach { out.t("import $it;\n") }
    if (imports.isNotEmpty()) out.t("\n")
    out.all(classes, "\n")
  }
}

class PsiIdentifierImpl(project: Project, var name: String) : PsiElementBase(project), PsiIdentifier {
  override fun write(out: Out) {
    out.t(name)
  }
}

class PsiModifierListImpl(project: Project, private val inline: Boolean) : PsiElementBase(project), PsiModifierList {
  val modifiers = mutableListOf<String>()
  val annotations = mutableListOf<PsiAnnotationImpl>()

  /**
   * Only written modifiers count here, unlike IntelliJ, which also reports implicit ones such as
   * public and abstract on interface methods.
   */
  override fun hasModifierProperty(name: String): Boolean = when (name) {
    PsiModifier.PACKAGE_LOCAL -> modifiers.none { it == PsiModifier.PUBLIC || it == PsiModifier.PRIVATE || it == PsiModifier.PROTECTED }
    else -> name in modifiers
  }

  override fun setModifierProperty(name: String, value: Boolean) {
    // Adding an access modifier leaves any other one in place, while IntelliJ removes the other
    // access modifiers when one is set.
    if (value && name !in modifiers) modifiers += name else if (!value) modifiers -= name
    changed()
  }

  override fun getAnnotations(): Array<PsiAnnotation> = annotations.toTypedArray()

  override fun getChildren(): Array<PsiElement> = annotations.toTypedArray()

  override fun addAnnotation(qualifiedName: String): PsiAnnotation =
    adopt(PsiAnnotationImpl(project, qualifiedName)).also { annotations += it; changed() }

  override fun add(element: PsiElement): PsiElement = adopt(element as PsiAnnotationImpl).also { annotations += it; changed() }

  override fun addBefore(element: PsiElement, anchor: PsiElement?): PsiElement =
    adopt(element as PsiAnnotationImpl).also { annotations.add(annotations.indexOf(anchor).coerceAtLeast(0), it); changed() }

  override fun removeChild(child: PsiElement) {
    annotations.remove(child)
  }

  override fun write(out: Out) {
    annotations.forEach { out.el(it).t(if (inline) " " else "\n" + out.indent) }
    modifiers.forEach { out.t("$it ") }
  }
}

/** A declaration with modifiers and a name: classes, methods, fields and parameters. */
abstract class PsiDeclarationBase(project: Project, name: String, inline: Boolean) : PsiElementBase(project), PsiModifierListOwner,
                                                                                   PsiNameIdentifierOwner {
  val modifiers: PsiModifierListImpl = adopt(PsiModifierListImpl(project, inline))
  val identifier: PsiIdentifierImpl = adopt(PsiIdentifierImpl(project, name))

  override fun getName(): String = identifier.name

  override fun setName(name: String): PsiElement = apply { identifier.name = name; changed() }

  override fun getNameIdentifier(): PsiIdentifier = identifier

  override fun getModifierList(): PsiModifierList = modifiers
}

class PsiTypeElementImpl(project: Project, val typeText: String) : PsiElementBase(project), PsiTypeElement {
  override fun getType(): PsiType = typeOf(typeText, this, project)

  override fun write(out: Out) {
    out.t(typeText)
  }
}

/** The type written as [text] in [context]: a primitive, an array, or a class with its type arguments. */
fun typeOf(text: String, context: PsiElement?, project: Project): PsiType {
  val t = text.trim().removeSuffix("...").trim()
  if (t.endsWith("[]")) return PsiArrayType(typeOf(t.removeSuffix("[]"), context, project))
  PsiTypes.primitive(t)?.let { return it }
  val generic = t.indexOf('<')
  if (generic < 0) return PsiClassType(t, PsiType.EMPTY_ARRAY, context, project)
  val arguments = splitTopLevel(t.substring(generic + 1, t.lastIndexOf('>')), ',')
    .map { argument ->
      val bound = argument.removePrefix("?").trim()
      when {
        !argument.startsWith("?") -> typeOf(argument, context, project)
        bound.isEmpty() -> PsiWildcardType(null, false)
        else -> PsiWildcardType(typeOf(bound.removePrefix("extends").removePrefix("super"), context, project), bound.startsWith("extends"))
      }
    }
  return PsiClassType(t.substring(0, generic), arguments.toTypedArray(), context, project)
}

internal fun splitTopLevel(text: String, separator: Char): List<String> {
  val parts = mutableListOf<String>()
  var depth = 0
  var start = 0
  text.forEachIndexed { i, c ->
    when (c) {
      '<', '(', '{', '[' -> depth++
      '>', ')', '}', ']' -> depth--
      separator -> if (depth == 0) { parts += text.substring(start, i); start = i + 1 }
    }
  }
  if (text.substring(start).isNotBlank()) parts += text.substring(start)
  return parts.map { it.trim() }
}

class PsiClassImpl(project: Project, name: String, var kind: String = "class") : PsiDeclarationBase(project, name, false), PsiClass {
  var typeParameters: String = ""
  val extendsList = mutableListOf<PsiTypeElementImpl>()
  val implementsList = mutableListOf<PsiTypeElementImpl>()
  val members = mutableListOf<PsiElement>()

  override fun getQualifiedName(): String? {
    val outer = parent
    return when (outer) {
      is PsiClass -> outer.qualifiedName + "." + name
      is PsiJavaFile -> if (outer.packageName.isEmpty()) name else outer.packageName + "." + name
      else -> name
    }
  }

  override fun getContainingClass(): PsiClass? = parent as? PsiClass

  override fun isInterface(): Boolean = kind == "interface" || kind == "@interface"

  override fun isEnum(): Boolean = kind == "enum"

  override fun isAnnotationType(): Boolean = kind == "@interface"

  override fun getMethods(): Array<PsiMethod> = members.filterIsInstance<PsiMethod>().toTypedArray()

  /**
   * Enum constants are PsiFieldImpl, not PsiEnumConstant as in IntelliJ, so code that looks for
   * enum constants among the fields finds none.
   */
  override fun getFields(): Array<PsiField> = members.filterIsInstance<PsiField>().toTypedArray()

  override fun getInnerClasses(): Array<PsiClass> = members.filterIsInstance<PsiClass>().toTypedArray()

  /**
   * A class without extends gives null, where IntelliJ gives java.lang.Object for a class and
   * java.lang.Enum for an enum.
   */
  override fun getSuperClass(): PsiClass? = if (isInterface) null else (extendsList.firstOrNull()?.type as? PsiClassType)?.resolve()

  /**
   * Only written supertypes are listed, without the implicit java.lang.Object that IntelliJ adds.
   */
  override fun getSuperTypes(): Array<PsiClassType> = (extendsList + implementsList).mapNotNull { it.type as? PsiClassType }.toTypedArray()

  override fun getChildren(): Array<PsiElement> = arrayOf(modifiers, identifier, *extendsList.toTypedArray(), *implementsList.toTypedArray(),
                                                          *members.toTypedArray())

  /** Adds a field after the last field, any other member at the end. */
  override fun add(element: PsiElement): PsiElement {
    adopt(element)
    val index = if (element is PsiField) members.indexOfLast { it is PsiField } + 1 else members.size
    members.add(index, element)
    changed()
    return element
  }

  override fun addBefore(element: PsiElement, anchor: PsiElement?): PsiElement = insertMember(element, members.indexOf(anchor))

  override fun addAfter(element: PsiElement, anchor: PsiElement?): PsiElement = insertMember(element, members.indexOf(anchor).let { if (it < 0) -1 else it + 1 })

  /** Puts [element] among the members at [index], or adds it as [add] does for a negative one. */
  private fun insertMember(element: PsiElement, index: Int): PsiElement {
    if (index < 0) return add(element)
    members.add(index, adopt(element))
    changed()
    return element
  }

  override fun removeChild(child: PsiElement) {
    members.remove(child)
  }

  override fun write(out: Out) {
    out.el(modifiers).t("$kind ").el(identifier).t(typeParameters)
    if (extendsList.isNotEmpty()) out.t(" extends ").all(extendsList, ", ")
    if (implementsList.isNotEmpty()) out.t(" implements ").all(implementsList, ", ")
    out.t(" {\n")
    val outer = out.indent
    out.indent = "$outer  "
    members.forEach { out.t(out.indent).el(it).t("\n") }
    out.indent = outer
    out.t("$outer}")
  }
}

abstract class PsiVariableBase(project: Project, name: String, type: String, inline: Boolean) : PsiDeclarationBase(project, name, inline),
                                                                                                PsiVariable {
  var typeElementImpl: PsiTypeElementImpl = adopt(PsiTypeElementImpl(project, type))
  var initializerExpression: PsiExpression? = null
    set(value) {
      field = adopt(value)
    }

  override fun getType(): PsiType = typeElementImpl.type

  override fun getTypeElement(): PsiTypeElement = typeElementImpl

  override fun getInitializer(): PsiExpression? = initializerExpression

  override fun getChildren(): Array<PsiElement> = listOfNotNull(modifiers, typeElementImpl, identifier, initializerExpression).toTypedArray()

  override fun write(out: Out) {
    out.el(modifiers)
    if (typeElementImpl.typeText.isNotEmpty()) out.el(typeElementImpl).t(" ")
    out.el(identifier)
    initializerExpression?.let { out.t(" = ").el(it) }
  }
}

class PsiFieldImpl(project: Project, name: String, type: String) : PsiVariableBase(project, name, type, false), PsiField {
  override fun getContainingClass(): PsiClass? = parent as? PsiClass

  override fun write(out: Out) {
    super.write(out)
    out.t(";")
  }
}

class PsiParameterImpl(project: Project, name: String, type: String) : PsiVariableBase(project, name, type, true), PsiParameter

class PsiParameterListImpl(project: Project) : PsiElementBase(project), PsiParameterList {
  val parameters = mutableListOf<PsiParameterImpl>()

  override fun getParameters(): Array<PsiParameter> = parameters.toTypedArray()

  override fun getChildren(): Array<PsiElement> = parameters.toTypedArray()

  override fun add(element: PsiElement): PsiElement = adopt(element as PsiParameterImpl).also { parameters += it; changed() }

  override fun removeChild(child: PsiElement) {
    parameters.remove(child)
  }

  override fun write(out: Out) {
    out.t("(").all(parameters, ", ").t(")")
  }
}

class PsiMethodImpl(project: Project, name: String, returnType: String?) : PsiDeclarationBase(project, name, false), PsiMethod {
  var typeParameters: String = ""
  var returnTypeElementImpl: PsiTypeElementImpl? = returnType?.let { adopt(PsiTypeElementImpl(project, it)) }
    set(value) {
      field = adopt(value)
      changed()
    }
  val parameterListImpl: PsiParameterListImpl = adopt(PsiParameterListImpl(project))
  var throwsList: String = ""
  var body: PsiCodeBlockImpl? = null
    set(value) {
      field = adopt(value)
    }

  override fun isConstructor(): Boolean = returnTypeElementImpl == null

  override fun getReturnType(): PsiType? = returnTypeElementImpl?.type

  override fun getReturnTypeElement(): PsiTypeElement? = returnTypeElementImpl

  override fun getParameterList(): PsiParameterList = parameterListImpl

  override fun getBody(): PsiCodeBlock? = body

  override fun getContainingClass(): PsiClass? = parent as? PsiClass

  override fun getChildren(): Array<PsiElement> =
    listOfNotNull(modifiers, returnTypeElementImpl, identifier, parameterListImpl, body).toTypedArray()

  override fun write(out: Out) {
    out.el(modifiers)
    if (typeParameters.isNotEmpty()) out.t("$typeParameters ")
    returnTypeElementImpl?.let { out.el(it).t(" ") }
    out.el(identifier).el(parameterListImpl)
    if (throwsList.isNotEmpty()) out.t(" throws $throwsList")
    body?.let { out.t(" ").el(it) } ?: out.t(";")
  }
}

class PsiCodeBlockImpl(project: Project) : PsiElementBase(project), PsiCodeBlock {
  val statements = mutableListOf<PsiStatement>()

  override fun getStatements(): Array<PsiStatement> = statements.toTypedArray()

  override fun getChildren(): Array<PsiElement> = statements.toTypedArray()

  override fun add(element: PsiElement): PsiElement = adopt(element as PsiStatement).also { statements += it; changed() }

  override fun removeChild(child: PsiElement) {
    statements.remove(child)
  }

  /** Adds [element], a statement, after [anchor] (at the end when there is none). */
  override fun addAfter(element: PsiElement, anchor: PsiElement?): PsiElement =
    adopt(element as PsiStatement).also { statements.add(statements.indexOf(anchor) + 1, it); changed() }

  override fun write(out: Out) {
    if (statements.isEmpty()) {
      out.t("{\n${out.indent}}")
      return
    }
    val outer = out.indent
    out.indent = "$outer  "
    out.t("{\n")
    statements.forEach { out.t(out.indent).el(it).t("\n") }
    out.indent = outer
    out.t("$outer}")
  }
}

/** A statement: an expression, a return, a local variable, or other code kept as text. */
class PsiStatementImpl(project: Project, val keyword: String?, val variable: PsiLocalVariableImpl?, expression: PsiExpression?,
                       val rawText: String? = null) : PsiElementBase(project), PsiStatement {
  /**
   * Returns, throws, expression statements and declarations all share this one class, which
   * implements only PsiStatement, so checks for PsiReturnStatement, PsiExpressionStatement or
   * PsiDeclarationStatement never match, unlike in IntelliJ.
   */
  val expression: PsiExpression? = adopt(expression)

  init {
    adopt(variable)
  }

  override fun getChildren(): Array<PsiElement> = listOfNotNull(variable, expression).toTypedArray()

  override fun write(out: Out) {
    if (rawText != null) {
      out.t(rawText)
      return
    }
    keyword?.let { out.t(if (expression == null) it else "$it ") }
    out.el(variable).el(expression).t(";")
  }
}

/**
 * This class implements PsiVariable but not PsiLocalVariable, so code that tests for
 * PsiLocalVariable finds no locals here.
 */
class PsiLocalVariableImpl(project: Project, name: String, type: String) : PsiVariableBase(project, name, type, true)

class PsiNameValuePairImpl(project: Project, private val name: String?, value: PsiAnnotationMemberValue) : PsiElementBase(project),
                                                                                                        PsiNameValuePair {
  private var valueElement: PsiAnnotationMemberValue = adopt(value)

  override fun getName(): String? = name

  override fun getValue(): PsiAnnotationMemberValue = valueElement

  fun setValue(value: PsiAnnotationMemberValue) {
    valueElement = adopt(value)
    changed()
  }

  override fun getChildren(): Array<PsiElement> = arrayOf(valueElement)

  override fun write(out: Out) {
    if (name != null) out.t("$name = ")
    out.el(valueElement)
  }
}

class PsiAnnotationImpl(project: Project, var nameText: String) : PsiElementBase(project), PsiAnnotation {
  val attributes = mutableListOf<PsiNameValuePairImpl>()

  override fun getQualifiedName(): String = (containingFile as? PsiJavaFileImpl)?.qualify(nameText) ?: nameText

  override fun getAttributes(): Array<PsiNameValuePair> = attributes.toTypedArray()

  override fun getChildren(): Array<PsiElement> = attributes.toTypedArray()

  override fun setDeclaredAttributeValue(name: String?, value: PsiAnnotationMemberValue?): PsiAnnotationMemberValue? {
    val attribute = name ?: "value"
    val index = attributes.indexOfFirst { it.attributeName == attribute }
    if (value == null) {
      if (index >= 0) attributes.removeAt(index)
    }
    else if (index >= 0) attributes[index].setValue(value)
    else attributes += adopt(PsiNameValuePairImpl(project, if (attribute == "value" && attributes.isEmpty()) null else attribute, value))
    changed()
    return value
  }

  override fun removeChild(child: PsiElement) {
    attributes.remove(child)
  }

  override fun write(out: Out) {
    out.t("@$nameText")
    if (attributes.isNotEmpty()) out.t("(").all(attributes, ", ").t(")")
  }
}

class PsiArrayInitializerMemberValueImpl(project: Project, initializers: List<PsiAnnotationMemberValue>) : PsiElementBase(project),
                                                                                                       PsiArrayInitializerMemberValue {
  val initializers = initializers.map { adopt(it) }.toMutableList()

  override fun getInitializers(): Array<PsiAnnotationMemberValue> = initializers.toTypedArray()

  override fun getChildren(): Array<PsiElement> = initializers.toTypedArray()

  override fun write(out: Out) {
    out.t("{").all(initializers, ", ").t("}")
  }
}

class PsiLiteralExpressionImpl(project: Project, private val literalText: String) : PsiElementBase(project), PsiLiteralExpression,
                                                                                   PsiLanguageInjectionHost {
  override fun getValue(): Any? = when {
    // A text block keeps two of its three quotes at each end, unlike IntelliJ's value, which is
    // the block's content alone.
    literalText.startsWith("\"") -> unescape(literalText.substring(1, literalText.length - 1))
    literalText.startsWith("'") -> unescape(literalText.substring(1, literalText.length - 1)).firstOrNull()
    literalText == "true" || literalText == "false" -> literalText.toBoolean()
    literalText == "null" -> null
    literalText.endsWith("L") || literalText.endsWith("l") -> literalText.dropLast(1).replace("_", "").toLongOrNull()
    // A float literal such as 1.5f gives the Double 1.5, where IntelliJ gives a Float. Hex and
    // binary literals give null, and 017 gives 17 rather than its octal value.
    literalText.contains('.') || literalText.endsWith("d") || literalText.endsWith("f") -> literalText.trimEnd('d', 'f', 'D', 'F').toDoubleOrNull()
    else -> literalText.replace("_", "").toIntOrNull()
  }

  override fun getReferences(): Array<PsiReference> = ReferenceProvidersRegistry.getReferences(this)

  override fun write(out: Out) {
    out.t(literalText)
  }

  private fun unescape(s: String): String = buildString {
    var i = 0
    while (i < s.length) {
      val c = s[i++]
      if (c != '\\' || i == s.length) { append(c); continue }
      when (val e = s[i++]) {
        'n' -> append('\n'); 't' -> append('\t'); 'r' -> append('\r'); '0' -> append('\u0000')
        else -> append(e)
      }
    }
  }
}

/** A name a or a.b in an expression; it is its own reference, to the method of its call or to what the name means in its scope. */
class PsiReferenceExpressionImpl(project: Project, qualifier: PsiExpression?, referenceName: String) : PsiElementBase(project),
                                                                                                      PsiReferenceExpression, PsiReference {
  private val qualifier: PsiExpression? = adopt(qualifier)
  val referenceNameElement: PsiIdentifierImpl = adopt(PsiIdentifierImpl(project, referenceName))

  override fun getQualifierExpression(): PsiExpression? = qualifier

  override fun getReferenceName(): String = referenceNameElement.name

  override fun getReferenceNameElement(): PsiElement = referenceNameElement

  override fun getReference(): PsiReference = this

  override fun getElement(): PsiElement = this

  override fun getRangeInElement(): TextRange = TextRange.from(text.length - referenceName.length, referenceName.length)

  override fun resolve(): PsiElement? = (parent as? PsiMethodCallExpression)?.takeIf { it.methodExpression === this }?.let { resolveMethod(it) }
                                        ?: (JavaUastConverter.expression(this) as? UReferenceExpression)?.resolve()

  /**
   * This gives the written text, where IntelliJ gives the qualified name of a resolved class
   * reference.
   */
  override fun getCanonicalText(): String = text

  override fun getChildren(): Array<PsiElement> = listOfNotNull(qualifier, referenceNameElement).toTypedArray()

  override fun write(out: Out) {
    qualifier?.let { out.el(it).t(".") }
    out.el(referenceNameElement)
  }
}

class PsiMethodCallExpressionImpl(project: Project, methodExpression: PsiReferenceExpression, arguments: List<PsiExpression>) :
  PsiElementBase(project), PsiMethodCallExpression {
  private val methodExpression = adopt(methodExpression)
  private val arguments = arguments.map { adopt(it) }

  override fun getMethodExpression(): PsiReferenceExpression = methodExpression

  override fun getArguments(): Array<PsiExpression> = arguments.toTypedArray()

  override fun getChildren(): Array<PsiElement> = arrayOf(methodExpression, *arguments.toTypedArray())

  override fun write(out: Out) {
    out.el(methodExpression).t("(").all(arguments, ", ").t(")")
  }
}

/** A constructor call new T(a, b). */
class PsiNewExpressionImpl(project: Project, val typeText: String, arguments: List<PsiExpression>) : PsiElementBase(project), PsiNewExpression {
  private val arguments = arguments.map { adopt(it) }

  override fun getType(): PsiType = typeOf(typeText, this, project)

  override fun getArguments(): Array<PsiExpression> = arguments.toTypedArray()

  override fun getChildren(): Array<PsiElement> = arguments.toTypedArray()

  override fun write(out: Out) {
    out.t("new $typeText(").all(arguments, ", ").t(")")
  }
}

/** An expression of operands joined by one operator, such as a + b + c. */
class PsiPolyadicExpressionImpl(project: Project, val operator: String, operands: List<PsiExpression>) : PsiElementBase(project),
                                                                                                      PsiExpression {
  /**
   * The class implements PsiExpression only, not PsiPolyadicExpression, so code that checks for
   * polyadic or binary expressions does not see a + b as one.
   */
  val operands = operands.map { adopt(it) }

  override fun getChildren(): Array<PsiElement> = operands.toTypedArray()

  override fun write(out: Out) {
    out.all(operands, " $operator ")
  }
}

/** A lambda: its parameters (without types) and its body, an expression or a code block. */
class PsiLambdaExpressionImpl(project: Project, parameters: List<String>, private val parenthesized: Boolean, body: PsiElement) :
  PsiElementBase(project), PsiLambdaExpression {
  private val parameterListImpl = adopt(PsiParameterListImpl(project)).also { list ->
    parameters.forEach { list.parameters += list.adopt(PsiParameterImpl(project, it, "")) }
  }
  private val body: PsiElement = adopt(body)

  override fun getParameterList(): PsiParameterList = parameterListImpl

  override fun getBody(): PsiElement = body

  override fun getChildren(): Array<PsiElement> = arrayOf(parameterListImpl, body)

  override fun write(out: Out) {
    if (parenthesized) out.el(parameterListImpl) else out.all(parameterListImpl.parameters, ", ")
    out.t(" -> ").el(body)
  }
}

/** if (condition) then else; a branch is a statement or a code block. */
class PsiIfStatementImpl(project: Project, condition: PsiExpression, thenBranch: PsiElement, elseBranch: PsiElement?) :
  PsiElementBase(project), PsiIfStatement {
  private val condition = adopt(condition)
  private val thenBranch = adopt(thenBranch)
  private val elseBranch = adopt(elseBranch)

  override fun getChildren(): Array<PsiElement> = listOfNotNull(condition, thenBranch, elseBranch).toTypedArray()

  override fun write(out: Out) {
    out.t("if (").el(condition).t(") ").el(thenBranch)
    elseBranch?.let { out.t(" else ").el(it) }
  }
}

/** A comment, kept with its // or its delimiters; the references of the descriptors' contributors are found in it. */
class PsiCommentImpl(project: Project, private val commentText: String) : PsiElementBase(project), PsiComment {
  override fun getReferences(): Array<PsiReference> = ReferenceProvidersRegistry.getReferences(this)

  override fun write(out: Out) {
    out.t(commentText)
  }
}

/** White space between elements; files keep it only where it is put by hand. */
class PsiWhiteSpaceImpl(project: Project, private val space: String) : PsiElementBase(project), PsiWhiteSpace {
  override fun write(out: Out) {
    out.t(space)
  }
}

/** Code kept as text: an expression the parser does not model (new, operators other than +). */
class PsiRawExpressionImpl(project: Project, private val raw: String) : PsiElementBase(project), PsiExpression {
  override fun write(out: Out) {
    out.t(raw)
  }
}

class PsiClassObjectAccessExpressionImpl(project: Project, operand: PsiTypeElementImpl) : PsiElementBase(project),
                                                                                       PsiClassObjectAccessExpression {
  private val operand = adopt(operand)

  override fun getOperand(): PsiTypeElement = operand

  override fun getChildren(): Array<PsiElement> = arrayOf(operand)

  override fun write(out: Out) {
    out.el(operand).t(".class")
  }
}
