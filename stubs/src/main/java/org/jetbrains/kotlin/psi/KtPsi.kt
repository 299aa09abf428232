// Stand-in for the Kotlin plugin's PSI: a file's top-level functions (modifiers, annotations, receiver, parameters) and
// the calls and string literals in their bodies, each over its range of the file's text. The calls and literals are
// also their UAST elements. Other code stays text. KotlinParser builds the tree.
package org.jetbrains.kotlin.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiType
import com.intellij.psi.impl.source.Out
import com.intellij.psi.impl.source.PsiElementBase
import com.intellij.psi.impl.source.PsiFileBase
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULiteralExpression

object KotlinLanguage : Language("kotlin")

class KtFile(project: Project, private val file: LightVirtualFile) : PsiFileBase(project, file, KotlinLanguage) {
  var packageFqName = ""
  val imports = mutableListOf<String>()
  val declarations = mutableListOf<KtNamedFunction>()

  override fun getText(): String = file.content.toString()

  override fun getChildren(): Array<PsiElement> = declarations.toTypedArray()

  /** The innermost element whose range holds [offset]. */
  override fun findElementAt(offset: Int): PsiElement? =
    generateSequence<PsiElement>(this) { element -> element.children.firstOrNull { it.textRange.contains(offset) } }.last()

  override fun write(out: Out) {
    out.t(text)
  }

  /** Replaces the text in [start, end) and parses the file again. */
  fun replaceText(start: Int, end: Int, replacement: String) {
    file.content = text.replaceRange(start, end, replacement)
    KotlinParser(project, this).parse()
    changed()
  }

  /** The qualified name of the type [name] as this file's package and imports name it. */
  fun qualify(name: String): String =
    imports.firstOrNull { it.endsWith(".$name") } ?: name.takeIf { '.' in it || packageFqName.isEmpty() } ?: "$packageFqName.$name"
}

/** An element over [start, end) of its file's text. */
abstract class KtElement(project: Project, val start: Int, val end: Int, children: List<KtElement>) : PsiElementBase(project) {
  private val childList = children.onEach { adopt(it) }

  override fun getChildren(): Array<PsiElement> = childList.toTypedArray()

  override fun getText(): String = (containingFile as KtFile).text.substring(start, end)

  override fun getTextRange(): TextRange = TextRange(start, end)

  override fun write(out: Out) {
    out.t(text)
  }

  /** The nearest UAST element that holds this one. */
  val uastParent: UElement? get() = generateSequence(parent) { it.parent }.takeWhile { it !is KtFile }.filterIsInstance<UElement>().firstOrNull()
}

class KtNamedFunction(
  project: Project, start: Int, end: Int, children: List<KtElement>,
  private val name: String,
  val receiverTypeText: String?,
  val valueParameters: List<String>,
  val modifiers: Set<String>,
  /** Annotations by short name, with their first string argument. */
  val annotations: Map<String, String?>,
) : KtElement(project, start, end, children), PsiNamedElement {
  override fun getName(): String = name

  val bodyBlockExpression: KtBlockExpression? get() = children.firstOrNull() as? KtBlockExpression

  val receiverTypeFqName: String? get() = receiverTypeText?.let { (containingFile as KtFile).qualify(it.substringBefore('<').removeSuffix("?")) }
}

/** A block or lambda in braces. */
class KtBlockExpression(project: Project, start: Int, end: Int, children: List<KtElement>) : KtElement(project, start, end, children)

class KtCallExpression(
  project: Project, start: Int, end: Int, children: List<KtElement>,
  private val calleeName: String,
  /** Whether the call has a receiver written before it ("a.b()"). */
  val hasExplicitReceiver: Boolean,
) : KtElement(project, start, end, children), UCallExpression {
  override val sourcePsi: PsiElement get() = this
  override val javaPsi: PsiElement? get() = null
  override val methodName: String get() = calleeName
  /**
   * Always null here, even for a.b(), where UAST gives the receiver a.
   */
  override val receiver: UExpression? get() = null
  override val valueArguments: List<UExpression> get() = children.filterIsInstance<UExpression>()

  /** The function of this name declared in the project's Kotlin files, those of this file first. */
  fun resolveFunction(): KtNamedFunction? {
    val files = listOf(containingFile) + PsiManager.getInstance(project).files
    // Matches by name alone over every file; overloads, receivers and imports are not weighed as
    // the plugin's resolution does.
    return files.filterIsInstance<KtFile>().flatMap { it.declarations }.firstOrNull { it.name == calleeName }
  }

  /** An implicit receiver has the type of the called function's receiver. */
  override val receiverType: PsiType?
    get() = if (hasExplicitReceiver) null else resolveFunction()?.receiverTypeFqName?.let { PsiClassType(it, PsiType.EMPTY_ARRAY, null, project) }
}

class KtStringTemplateExpression(project: Project, start: Int, end: Int, override val value: String) :
  KtElement(project, start, end, emptyList()), ULiteralExpression {
  override val sourcePsi: PsiElement get() = this
  override val javaPsi: PsiElement? get() = null
}
