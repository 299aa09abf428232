// Stand-in for the host's Java parser: declarations (package, imports, classes, fields, methods, annotations) and the
// statements of bodies (locals, returns, throws, ifs, calls, new, names, literals, lambdas, +), with any other code kept as text.
package com.intellij.psi.impl.source

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.*
import com.intellij.util.IncorrectOperationException

private val MODIFIERS = setOf("public", "protected", "private", "static", "abstract", "final", "native", "synchronized", "transient",
                              "volatile", "strictfp", "default", "sealed", "non-sealed")
/**
 * Statements that open with these words, and nested blocks, are kept only as text by rawStatement,
 * so loops, try and switch get no child elements, unlike IntelliJ's Java parser, which builds a
 * full tree for every statement.
 */
private val STATEMENT_KEYWORDS = setOf("for", "while", "do", "try", "switch", "synchronized", "break", "continue", "else")

class JavaParser(private val project: Project, private val text: String) {
  private val tokens = tokenize(text)
  private var pos = 0

  private fun peek(ahead: Int = 0): String = tokens.getOrNull(pos + ahead)?.second ?: ""
  private fun next(): String = tokens[pos++].second
  private fun at(token: String): Boolean = peek() == token
  private fun accept(token: String): Boolean = at(token).also { if (it) pos++ }
  private fun expect(token: String) {
    // Any unexpected token throws IncorrectOperationException here, while IntelliJ's Java parser
    // never throws on bad code and puts a PsiErrorElement in the tree instead.
    if (!accept(token)) throw IncorrectOperationException("'$token' expected at '${peek()}' in: $text")
  }
  private fun isIdentifier(token: String = peek()): Boolean = token.isNotEmpty() && (token[0].isJavaIdentifierStart())

  fun parseFile(file: LightVirtualFile): PsiJavaFileImpl {
    val result = PsiJavaFileImpl(project, file)
    if (accept("package")) result.packageStatement = qualifiedName().also { expect(";") }
    while (accept("import")) {
      val static = if (accept("static")) "static " else ""
      var name = qualifiedName()
      if (accept(".")) name += ".*".also { expect("*") }
      result.imports += static + name
      expect(";")
    }
    while (pos < tokens.size) {
      if (accept(";")) continue
      result.classes += result.adopt(classDeclaration(modifierList(false)))
    }
    return result
  }

  private fun qualifiedName(): String {
    val sb = StringBuilder(next())
    while (at(".") && isIdentifier(peek(1))) sb.append(next()).append(next())
    return sb.toString()
  }

  fun modifierList(inline: Boolean): PsiModifierListImpl {
    val list = PsiModifierListImpl(project, inline)
    while (true) {
      when {
        at("@") && peek(1) != "interface" -> list.annotations += list.adopt(annotation())
        peek() in MODIFIERS -> list.modifiers += next()
        else -> return list
      }
    }
  }

  fun annotation(): PsiAnnotationImpl {
    expect("@")
    val result = PsiAnnotationImpl(project, qualifiedName())
    if (accept("(")) {
      while (!accept(")")) {
        val name = if (isIdentifier() && peek(1) == "=") next().also { next() } else null
        result.attributes += result.adopt(PsiNameValuePairImpl(project, name, memberValue()))
        accept(",")
      }
    }
    return result
  }

  private fun memberValue(): PsiAnnotationMemberValue = when {
    at("@") -> annotation()
    accept("{") -> {
      val values = mutableListOf<PsiAnnotationMemberValue>()
      while (!accept("}")) {
        values += memberValue()
        accept(",")
      }
      PsiArrayInitializerMemberValueImpl(project, values)
    }
    else -> expression()
  }

  private fun classDeclaration(modifiers: PsiModifierListImpl): PsiClassImpl {
    val kind = if (accept("@")) "@" + next() else next()
    val result = PsiClassImpl(project, next(), kind)
    result.modifiers.modifiers += modifiers.modifiers
    modifiers.annotations.forEach { result.modifiers.annotations += result.modifiers.adopt(it) }
    if (at("<")) result.typeParameters = balanced("<", ">")
    // The record header is read and dropped, so records have no components, unlike IntelliJ's
    // PsiClass.getRecordComponents.
    if (kind == "record") balanced("(", ")")
    // A permits list goes into a throwaway list, so sealed classes keep no permitted subclasses,
    // unlike IntelliJ's getPermitsList.
    while (at("extends") || at("implements") || at("permits")) {
      val list = when (next()) {
        "extends" -> result.extendsList
        "implements" -> result.implementsList
        else -> mutableListOf()
      }
      do list += result.adopt(PsiTypeElementImpl(project, typeText())) while (accept(","))
    }
    expect("{")
    if (kind == "enum") enumConstants(result)
    while (true) {
      comments(result)
      if (accept("}")) break
      member(result)
    }
    return result
  }

  /** Adds the comments written before the next token to the class's members. */
  private fun comments(owner: PsiClassImpl) {
    // Only comments between class members become elements, because tokenize drops every other
    // comment, while IntelliJ keeps each comment in the file as a PsiComment.
    val start = tokens.getOrNull(pos - 1)?.let { it.first + it.second.length } ?: return
    val end = tokens.getOrNull(pos)?.first ?: text.length
    Regex("//[^\n]*|/\\*[\\s\\S]*?\\*/").findAll(text.substring(start, end)).forEach { owner.members += owner.adopt(PsiCommentImpl(project, it.value)) }
  }

  private fun enumConstants(enum: PsiClassImpl) {
    while (isIdentifier() && peek() !in MODIFIERS) {
      val constant = PsiFieldImpl(project, next(), enum.name)
      // Constant arguments and bodies are skipped, unlike IntelliJ's PsiEnumConstant, which
      // exposes its argument list and initializing class.
      if (at("(")) balanced("(", ")")
      if (at("{")) balanced("{", "}")
      enum.members += enum.adopt(constant)
      if (!accept(",")) break
    }
    accept(";")
  }

  private fun member(owner: PsiClassImpl) {
    if (accept(";")) return
    if (at("{") || (at("static") && peek(1) == "{")) {
      accept("static")
      // Initializer blocks are skipped and never added, while IntelliJ lists them as
      // PsiClassInitializer members.
      balanced("{", "}")
      return
    }
    val modifiers = modifierList(false)
    if (peek() in setOf("class", "interface", "enum", "record") || (at("@") && peek(1) == "interface")) {
      owner.members += owner.adopt(classDeclaration(modifiers))
      return
    }
    val typeParameters = if (at("<")) balanced("<", ">") else ""
    val member: PsiDeclarationBase
    val others = mutableListOf<PsiFieldImpl>()
    if (isIdentifier() && peek(1) == "(") {
      member = PsiMethodImpl(project, next(), null)
      methodRest(member)
    }
    else {
      val type = typeText()
      val name = next()
      if (at("(")) {
        member = PsiMethodImpl(project, name, type)
        methodRest(member)
      }
      else {
        member = PsiFieldImpl(project, name, type)
        if (accept("=")) member.initializerExpression = expression()
        while (accept(",")) {
          val other = PsiFieldImpl(project, next(), type)
          modifiers.modifiers.forEach { other.modifiers.modifiers += it }
          if (accept("=")) other.initializerExpression = expression()
          others += other
        }
        expect(";")
      }
    }
    (member as? PsiMethodImpl)?.typeParameters = typeParameters
    member.modifiers.modifiers += modifiers.modifiers
    modifiers.annotations.forEach { member.modifiers.annotations += member.modifiers.adopt(it) }
    owner.members += owner.adopt(member)
    others.forEach { owner.members += owner.adopt(it) }
  }

  private fun methodRest(method: PsiMethodImpl) {
    expect("(")
    while (!accept(")")) {
      val modifiers = modifierList(true)
      var type = typeText()
      if (accept("...")) type += "..."
      val parameter = PsiParameterImpl(project, next(), type)
      parameter.modifiers.modifiers += modifiers.modifiers
      modifiers.annotations.forEach { parameter.modifiers.annotations += parameter.modifiers.adopt(it) }
      method.parameterListImpl.parameters += method.parameterListImpl.adopt(parameter)
      accept(",")
    }
    while (accept("[")) expect("]")
    if (accept("throws")) method.throwsList = buildList { do add(typeText()) while (accept(",")) }.joinToString(", ")
    // The default value of an annotation method is parsed and dropped, unlike IntelliJ's
    // PsiAnnotationMethod.getDefaultValue.
    if (accept("default")) memberValue()
    if (!accept(";")) method.body = codeBlock()
  }

  private fun codeBlock(): PsiCodeBlockImpl {
    val block = PsiCodeBlockImpl(project)
    expect("{")
    while (!accept("}")) block.statements += block.adopt(statement())
    return block
  }

  private fun statement(): PsiStatement {
    val start = pos
    if (peek() in STATEMENT_KEYWORDS || at("{")) return rawStatement(start)
    if (accept("return")) return PsiStatementImpl(project, "return", null, if (at(";")) null else expression()).also { expect(";") }
    if (accept("throw")) return PsiStatementImpl(project, "throw", null, expression()).also { expect(";") }
    return try {
      if (accept("if")) {
        expect("(")
        val condition = expression().also { expect(")") }
        val thenBranch = if (at("{")) codeBlock() else statement()
        PsiIfStatementImpl(project, condition, thenBranch, if (accept("else")) if (at("{")) codeBlock() else statement() else null)
      }
      else if (isLocalVariable()) {
        val modifiers = modifierList(true)
        val variable = PsiLocalVariableImpl(project, "", typeText())
        variable.identifier.name = next()
        variable.modifiers.modifiers += modifiers.modifiers
        if (accept("=")) variable.initializerExpression = expression()
        expect(";")
        PsiStatementImpl(project, null, variable, null)
      }
      else PsiStatementImpl(project, null, null, expression()).also { expect(";") }
    }
    catch (e: IncorrectOperationException) {
      rawStatement(start)
    }
  }

  private fun isLocalVariable(): Boolean {
    val start = pos
    try {
      modifierList(true)
      if (!isIdentifier()) return false
      typeText()
      return isIdentifier() && (peek(1) == "=" || peek(1) == ";")
    }
    catch (e: RuntimeException) {
      return false
    }
    finally {
      pos = start
    }
  }

  /** Keeps the code up to the end of the statement as text. */
  private fun rawStatement(start: Int): PsiStatement {
    pos = start
    var depth = 0
    while (pos < tokens.size) {
      val token = next()
      if (token == "{" || token == "(") depth++
      if (token == "}" || token == ")") depth--
      if (depth == 0 && (token == ";" || token == "}") && !(at("else") || at("catch") || at("finally") || at("while") && token == "}")) break
      if (depth < 0) { pos--; break }
    }
    return PsiStatementImpl(project, null, null, null, text.substring(tokens[start].first, tokens[pos - 1].first + tokens[pos - 1].second.length))
  }

  fun expression(): PsiExpression {
    val start = pos
    try {
      val operands = mutableListOf(postfix())
      while (accept("+")) operands += postfix()
      if (at(";") || at(",") || at(")") || at("}") || pos >= tokens.size) {
        return if (operands.size == 1) operands[0] else PsiPolyadicExpressionImpl(project, "+", operands)
      }
    }
    catch (e: IncorrectOperationException) {
      // an expression the parser does not model, kept as text below
    }
    pos = start
    var depth = 0
    while (pos < tokens.size && !(depth == 0 && (at(";") || at(",") || at(")") || at("}")))) {
      val token = next()
      if (token == "(" || token == "{" || token == "[") depth++
      if (token == ")" || token == "}" || token == "]") depth--
    }
    return PsiRawExpressionImpl(project, text.substring(tokens[start].first, tokens[pos - 1].first + tokens[pos - 1].second.length))
  }

  private fun postfix(): PsiExpression {
    var result = primary()
    while (at(".")) {
      next()
      if (accept("class")) {
        result = PsiClassObjectAccessExpressionImpl(project, PsiTypeElementImpl(project, result.text))
        continue
      }
      val reference = PsiReferenceExpressionImpl(project, result, next())
      result = if (at("(")) PsiMethodCallExpressionImpl(project, reference, arguments()) else reference
    }
    return result
  }

  private fun primary(): PsiExpression {
    val token = peek()
    return when {
      token.startsWith("\"") || token.startsWith("'") || token[0].isDigit() || token in setOf("true", "false", "null") ->
        PsiLiteralExpressionImpl(project, next())
      isLambda() -> {
        val parenthesized = accept("(")
        val parameters = mutableListOf<String>()
        while (isIdentifier()) parameters += next().also { accept(",") }
        if (parenthesized) expect(")")
        expect("->")
        PsiLambdaExpressionImpl(project, parameters, parenthesized, if (at("{")) codeBlock() else expression())
      }
      token == "(" -> { next(); expression().also { expect(")") } }
      token == "new" && isIdentifier(peek(1)) -> {
        next()
        val type = typeText()
        if (!at("(")) throw IncorrectOperationException("Constructor call expected at '${peek()}'")
        PsiNewExpressionImpl(project, type, arguments()).also { if (at("{")) throw IncorrectOperationException("Anonymous class at '${peek()}'") }
      }
      isIdentifier(token) && token != "new" -> {
        val reference = PsiReferenceExpressionImpl(project, null, next())
        if (at("(")) PsiMethodCallExpressionImpl(project, reference, arguments()) else reference
      }
      else -> throw IncorrectOperationException("Expression expected at '$token'")
    }
  }

  /** At x -> or at (a, b) -> (parameters without types). */
  private fun isLambda(): Boolean {
    if (isIdentifier() && peek(1) == "->") return true
    if (!at("(")) return false
    var i = 1
    while (isIdentifier(peek(i)) && (peek(i + 1) == "," || peek(i + 1) == ")")) i += if (peek(i + 1) == ",") 2 else 1
    return peek(i) == ")" && peek(i + 1) == "->"
  }

  private fun arguments(): List<PsiExpression> {
    expect("(")
    val result = mutableListOf<PsiExpression>()
    while (!accept(")")) {
      result += expression()
      accept(",")
    }
    return result
  }

  fun typeText(): String {
    val sb = StringBuilder(qualifiedName())
    if (at("<")) sb.append(balanced("<", ">"))
    while (at("[") && peek(1) == "]") sb.append(next()).append(next())
    return sb.toString()
  }

  /** The text from an [open] token to its matching [close], both included, joined without spaces but between words. */
  private fun balanced(open: String, close: String): String {
    val sb = StringBuilder()
    var depth = 0
    do {
      val token = next()
      if (token == open) depth++
      if (token == close) depth--
      if (token == ">>" && close == ">") depth -= 2
      if (sb.isNotEmpty() && isIdentifier(token) && (sb.last().isJavaIdentifierPart() || sb.last() == '?')) sb.append(' ')
      if (token in setOf("extends", "super")) sb.append(' ')
      sb.append(token)
      if (token in setOf("extends", "super", ",")) sb.append(' ')
    } while (depth > 0)
    return sb.toString()
  }

  companion object {
    /** Tokens with their offsets: words, numbers, string and char literals, and symbols; comments and spaces are skipped. */
    fun tokenize(text: String): List<Pair<Int, String>> {
      val result = mutableListOf<Pair<Int, String>>()
      var i = 0
      while (i < text.length) {
        val c = text[i]
        val start = i
        when {
          c.isWhitespace() -> { i++; continue }
          text.startsWith("//", i) -> { i = text.indexOf('\n', i).let { if (it < 0) text.length else it }; continue }
          text.startsWith("/*", i) -> { i = text.indexOf("*/", i + 2).let { if (it < 0) text.length else it + 2 }; continue }
          c == '"' || c == '\'' -> {
            if (text.startsWith("\"\"\"", i)) i = text.indexOf("\"\"\"", i + 3) + 3
            else {
              i++
              while (i < text.length && text[i] != c) i += if (text[i] == '\\') 2 else 1
              i++
            }
          }
          c.isJavaIdentifierStart() || c.isDigit() -> {
            while (i < text.length && (text[i].isJavaIdentifierPart() || (text[start].isDigit() && text[i] == '.'))) i++
          }
          text.startsWith("...", i) -> i += 3
          text.startsWith("::", i) || text.startsWith("->", i) || text.startsWith("==", i) || text.startsWith("!=", i) ||
          text.startsWith("&&", i) || text.startsWith("||", i) || text.startsWith("<=", i) || text.startsWith(">=", i) ||
          text.startsWith("++", i) || text.startsWith("--", i) || text.startsWith("+=", i) -> i += 2
          else -> i++
        }
        result += start to text.substring(start, i)
      }
      return result
    }
  }
}

class PsiElementFactoryImpl(private val project: Project) : PsiElementFactory {
  private fun parser(text: String) = JavaParser(project, text)

  override fun createClass(name: String): PsiClass = PsiClassImpl(project, name)

  override fun createType(aClass: PsiClass): PsiClassType = PsiClassType(aClass.qualifiedName, PsiType.EMPTY_ARRAY, null, project)

  override fun createTypeFromText(text: String, context: PsiElement?): PsiType = typeOf(text, context, project)

  private fun member(text: String): PsiElement {
    val parser = parser("class _Dummy_ { $text }")
    // Text with more or fewer than one member makes single() throw, and a member of the other kind
    // fails the cast, rather than the IncorrectOperationException that IntelliJ's factory throws.
    return parser.parseFile(LightVirtualFile("_Dummy_.java", "")).classes.single().members.single().also { (it as PsiElementBase).parentElement = null }
  }

  override fun createFieldFromText(text: String, context: PsiElement?): PsiField = member(text) as PsiField

  override fun createMethodFromText(text: String, context: PsiElement?): PsiMethod = member(text) as PsiMethod

  override fun createAnnotationFromText(text: String, context: PsiElement?): PsiAnnotation = parser(text).annotation()

  /**
   * Text the parser does not model becomes a raw expression rather than an error, unlike IntelliJ,
   * which throws IncorrectOperationException for text that is not one expression.
   */
  override fun createExpressionFromText(text: String, context: PsiElement?): PsiExpression = parser(text).expression()

  /**
   * Any text becomes a comment unchecked, while IntelliJ throws IncorrectOperationException when
   * the text is not a comment.
   */
  override fun createCommentFromText(text: String, context: PsiElement?): PsiComment = PsiCommentImpl(project, text)
}

class PsiFileFactoryImpl(private val project: Project) : PsiFileFactory {
  override fun createFileFromText(name: String, text: String): PsiFile {
    val file = LightVirtualFile(name, text)
    return when (file.extension) {
      "java" -> JavaParser(project, text).parseFile(file)
      "yml", "yaml" -> org.jetbrains.yaml.psi.impl.YAMLParser.parse(project, file, text)
      "kt" -> org.jetbrains.kotlin.psi.KtFile(project, file).also { org.jetbrains.kotlin.psi.KotlinParser(project, it).parse() }
      "xml" -> com.intellij.psi.impl.source.xml.XmlFileImpl.parse(project, file, text)
      "properties", "factories" -> com.intellij.lang.properties.psi.impl.PropertiesFileImpl(project, file)
      "json" -> com.intellij.json.psi.JsonFileImpl(project, file)
      else -> PlainTextFileImpl(project, file)
    }
  }

  /**
   * Only JPQL is parsed, and any other language gives a plain text file, where IntelliJ parses the
   * text with that language's parser.
   */
  override fun createFileFromText(name: String, language: com.intellij.lang.Language, text: CharSequence): PsiFile =
    if (language == com.intellij.persistence.ql.JpqlLanguage) com.intellij.persistence.ql.JpqlFile(project, name, text.toString())
    else PlainTextFileImpl(project, LightVirtualFile(name, text))
}

class PlainTextFileImpl(project: Project, private val file: LightVirtualFile) :
  PsiFileBase(project, file, com.intellij.lang.Language.ANY) {
  override fun write(out: Out) {
    out.t(file.content.toString())
  }
}
