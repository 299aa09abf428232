// Stand-in for the Kotlin plugin's parser: reads the package, imports and top-level functions of a file, and in their
// bodies the calls ("name(args) { lambda }"), blocks and string literals; everything else is skipped.
package org.jetbrains.kotlin.psi

import com.intellij.openapi.project.Project

private val TOKEN = Regex("\"\"\"[\\s\\S]*?\"\"\"|\"(?:\\\\.|[^\"\\\\])*\"|//[^\n]*|/\\*[\\s\\S]*?\\*/|[A-Za-z_][A-Za-z0-9_]*|\\d[\\w.]*|\\S")
private val MODIFIERS = setOf("public", "private", "internal", "protected", "suspend", "inline", "operator", "infix", "tailrec", "override", "open")
private val KEYWORDS = setOf("if", "while", "for", "when", "catch", "return", "fun", "object", "class", "throw")

class KotlinParser(private val project: Project, private val file: KtFile) {
  private val text = file.text
  private val tokens = TOKEN.findAll(text).filterNot { it.value.startsWith("//") || it.value.startsWith("/*") }.map { it.range }.toList()
  private var pos = 0

  private fun peek(ahead: Int = 0): String = tokens.getOrNull(pos + ahead)?.let { text.substring(it.first, it.last + 1) } ?: ""
  private fun next(): String = peek().also { pos++ }
  private fun at(token: String) = pos < tokens.size && peek() == token
  private fun accept(token: String) = at(token).also { if (it) pos++ }
  private val startOffset get() = tokens.getOrNull(pos)?.first ?: text.length
  private val endOffset get() = tokens.getOrNull(pos - 1)?.let { it.last + 1 } ?: 0

  private fun qualifiedName(): String = buildString {
    append(next())
    while (at(".")) append(next()).append(next())
  }

  fun parse() {
    pos = 0
    file.imports.clear()
    file.declarations.clear()
    if (accept("package")) file.packageFqName = qualifiedName()
    while (accept("import")) file.imports += qualifiedName()
    while (pos < tokens.size) {
      val start = startOffset
      val annotations = HashMap<String, String?>()
      val modifiers = HashSet<String>()
      while (true) {
        // Only the annotation's short name and its first string argument are kept, unlike Kotlin's
        // PSI, which holds every argument of the annotation.
        if (accept("@")) annotations[qualifiedName().substringAfterLast('.')] = if (at("(")) elements().filterIsInstance<KtStringTemplateExpression>().firstOrNull()?.value else null
        else if (peek() in MODIFIERS) modifiers += next()
        else break
      }
      if (accept("fun")) file.declarations += file.adopt(function(start, annotations, modifiers)) else elements()
    }
  }

  private fun function(start: Int, annotations: Map<String, String?>, modifiers: Set<String>): KtNamedFunction {
    if (at("<")) while (next() != ">") continue
    val names = mutableListOf(next())
    while (accept(".")) names += next()
    val parameters = mutableListOf<String>()
    if (accept("(")) {
      var depth = 0
      var parameterStart = startOffset
      while (pos < tokens.size && !(depth == 0 && at(")"))) {
        if (depth == 0 && at(",")) parameters += text.substring(parameterStart, startOffset).trim().also { parameterStart = startOffset + 1 }
        when (next()) { "(", "<", "[" -> depth++; ")", ">", "]" -> depth-- }
      }
      text.substring(parameterStart, startOffset).trim().takeIf { it.isNotEmpty() }?.let { parameters += it }
      accept(")")
    }
    if (accept(":")) while (pos < tokens.size && !at("{") && !at("=") && peek() !in MODIFIERS && !at("fun") && !at("@")) next()
    val body = if (at("{")) listOf(block()) else if (accept("=")) elements() else emptyList()
    val name = names.removeLast()
    return KtNamedFunction(project, start, endOffset, body, name, names.joinToString(".").ifEmpty { null }, parameters, modifiers, annotations)
  }

  private fun block(): KtBlockExpression {
    val start = startOffset
    accept("{")
    val children = elementsUntil("}")
    accept("}")
    return KtBlockExpression(project, start, endOffset, children)
  }

  /** One element: a call, a block, a string, a parenthesized group, or a skipped token. */
  private fun elements(): List<KtElement> {
    val token = peek()
    return when {
      // A call is seen only where a name is followed at once by "(" or "{", so foo<T>() is not
      // read as a call here, though Kotlin parses it as one.
      token.first().isJavaIdentifierStart() && token !in KEYWORDS && (peek(1) == "(" || peek(1) == "{") -> listOf(call())
      token == "{" -> listOf(block())
      token == "(" -> { next(); elementsUntil(")").also { accept(")") } }
      // The value drops its quotes and unescapes only \" and \\, whereas Kotlin also reads escapes
      // such as \n.
      token.startsWith("\"") -> listOf(KtStringTemplateExpression(project, startOffset, startOffset + token.length,
                                                                  next().trim('"').replace("\\\"", "\"").replace("\\\\", "\\")))
      else -> { next(); emptyList() }
    }
  }

  private fun elementsUntil(close: String): List<KtElement> {
    val result = mutableListOf<KtElement>()
    while (pos < tokens.size && !at(close)) result += elements()
    return result
  }

  private fun call(): KtCallExpression {
    val start = startOffset
    val explicitReceiver = pos > 0 && text[tokens[pos - 1].first] == '.'
    val name = next()
    val children = mutableListOf<KtElement>()
    if (accept("(")) children += elementsUntil(")").also { accept(")") }
    if (at("{")) children += block()
    return KtCallExpression(project, start, endOffset, children, name, explicitReceiver)
  }
}
