// Stand-in for the host's PSI implementation: an in-memory tree whose text is rendered from its nodes, the project's
// files and folders, and the PSI manager that holds them and counts their changes.
package com.intellij.psi.impl.source

import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.PomTarget
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPackage
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.IncorrectOperationException
import java.util.concurrent.ConcurrentHashMap

/** Text being rendered, with the start offset of each element written when [offsets] is kept. */
class Out(val sb: StringBuilder, private val offsets: MutableMap<PsiElement, Int>?) {
  var indent = ""

  fun t(text: String): Out = apply { sb.append(text) }

  fun el(element: PsiElement?): Out = apply {
    if (element == null) return@apply
    offsets?.put(element, sb.length)
    (element as PsiElementBase).write(this)
  }

  fun <T : PsiElement> all(elements: List<T>, separator: String): Out = apply {
    elements.forEachIndexed { i, e -> if (i > 0) t(separator); el(e) }
  }
}

abstract class PsiElementBase(private val project: Project?) : UserDataHolderBase(), PsiElement {
  var parentElement: PsiElement? = null
  private var deleted = false

  override fun getProject(): Project = project ?: throw IllegalStateException("No project for $this")

  override fun getParent(): PsiElement? = parentElement

  override fun getContainingFile(): PsiFile? = generateSequence(this as PsiElement) { it.parent }.firstOrNull { it is PsiFile } as PsiFile?

  override fun getChildren(): Array<PsiElement> = PsiElement.EMPTY_ARRAY

  override fun isValid(): Boolean = !deleted && (parentElement?.isValid ?: true)

  abstract fun write(out: Out)

  override fun getText(): String = StringBuilder().also { write(Out(it, null)) }.toString()

  override fun getTextRange(): TextRange {
    val start = (containingFile as? PsiFileBase)?.offsetOf(this) ?: 0
    return TextRange(start, start + text.length)
  }

  override fun add(element: PsiElement): PsiElement = throw IncorrectOperationException("Cannot add $element to $this")

  override fun delete() {
    changed()
    (parentElement as? PsiElementBase)?.removeChild(this)
    deleted = true
  }

  /** Takes [child] out of this element's lists. */
  protected open fun removeChild(child: PsiElement) {}

  /** Puts [newElement] in this element's place in its parent and returns it. */
  override fun replace(newElement: PsiElement): PsiElement {
    if (newElement === this) return this
    val parent = parentElement as? PsiElementBase ?: throw IncorrectOperationException("Cannot replace $this, it has no parent")
    parent.replaceChild(this, newElement)
    parent.adopt(newElement)
    parentElement = null
    parent.changed()
    return newElement
  }

  /** Puts [new] where [old] is held: in a field of this element or in one of its lists. */
  private fun replaceChild(old: PsiElement, new: PsiElement) {
    for (field in generateSequence<Class<*>>(javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }) {
      if (java.lang.reflect.Modifier.isStatic(field.modifiers) || field.name == "parentElement") continue
      field.isAccessible = true
      val value = field.get(this)
      if (value === old) return field.set(this, new)
      @Suppress("UNCHECKED_CAST")
      if (value is MutableList<*> && value.any { it === old }) return (value as MutableList<Any>).set(value.indexOfFirst { it === old }, new).let {}
    }
    throw IncorrectOperationException("$old is not a child of $this")
  }

  /** Tells the file that its tree changed. */
  open fun changed() {
    (containingFile as? PsiFileBase)?.changed()
  }

  fun <T : PsiElement?> adopt(child: T): T {
    (child as? PsiElementBase)?.parentElement = this
    return child
  }

  override fun toString(): String = "${javaClass.simpleName}:${(this as? com.intellij.psi.PsiNamedElement)?.name ?: ""}"
}

/** A file of the project: its virtual file, language and tree. */
abstract class PsiFileBase(project: Project, private val file: LightVirtualFile, private val language: Language) :
  PsiElementBase(project), PsiFile {
  private var offsets: Map<PsiElement, Int>? = null

  override fun getName(): String = file.name

  override fun getVirtualFile(): VirtualFile = file

  override fun getLanguage(): Language = language

  override fun getContainingFile(): PsiFile = this

  override fun getViewProvider(): FileViewProvider = FileViewProvider { if (it == language) this else null }

  override fun getContainingDirectory(): PsiDirectory = PsiDirectoryImpl(project, file.parentPath)

  fun offsetOf(element: PsiElement): Int? =
    (offsets ?: HashMap<PsiElement, Int>().also { write(Out(StringBuilder(), it)); offsets = it })[element]

  /** The innermost element whose text holds [offset]. */
  override fun findElementAt(offset: Int): PsiElement? {
    // The platform returns the leaf token at the offset, and null when the offset lies past the
    // text. This stops at the deepest element whose children hold none of it, and gives the file
    // itself for an offset past the end.
    var element: PsiElement = this
    while (true) {
      element = element.children.firstOrNull { child ->
        offsetOf(child)?.let { offset >= it && offset < it + child.text.length } == true
      } ?: return element
    }
  }

  override fun changed() {
    offsets = null
    file.content = text
    (PsiManager.getInstance(project) as? PsiManagerImpl)?.changed(language)
  }
}

class PsiDirectoryImpl(project: Project, private val path: String) : PsiElementBase(project), PsiDirectory {
  override fun getName(): String = path.substringAfterLast('/')

  override fun getPath(): String = path

  override fun getFiles(): Array<PsiFile> =
    PsiManager.getInstance(project).files.filter { it.virtualFile.parentPath == path }.toTypedArray()

  /**
   * Only files are given. The platform's folders also list their subdirectories among their
   * children.
   */
  override fun getChildren(): Array<PsiElement> = arrayOf(*files)

  /** Folders are the paths of their files, so the folder is there once a file is added to it. */
  override fun createSubdirectory(name: String): PsiDirectory = PsiDirectoryImpl(project, "${path.trimEnd('/')}/$name")

  /** The folder [name] when a file of the project lies in it or below it. */
  override fun findSubdirectory(name: String): PsiDirectory? = createSubdirectory(name).takeIf { dir ->
    PsiManager.getInstance(project).files.any { it.virtualFile.path.startsWith("${dir.path}/") }
  }

  override fun getParent(): PsiElement? = if (path == "/") null else PsiDirectoryImpl(project, path.substringBeforeLast('/').ifEmpty { "/" })

  /** Adds a copy of [element], a file, to this folder and to the module of the folder's files. */
  override fun add(element: PsiElement): PsiElement {
    val file = element as? PsiFile ?: return super.add(element)
    val manager = PsiManagerImpl.getInstance(project)
    val copy = PsiFileFactory.getInstance(project).createFileFromText("${path.trimEnd('/')}/${file.name}", file.text)
    manager.addFile(copy, files.firstNotNullOfOrNull { manager.getModule(it.virtualFile) })
    return copy
  }

  override fun write(out: Out) {}

  override fun equals(other: Any?): Boolean = other is PsiDirectoryImpl && other.path == path && other.project == project

  override fun hashCode(): Int = path.hashCode()
}

class PsiPackageImpl(project: Project, private val qualifiedName: String) : PsiElementBase(project), PsiPackage {
  override fun getName(): String = qualifiedName.substringAfterLast('.')

  override fun getQualifiedName(): String = qualifiedName

  /**
   * Folders come from Java files whose package statement names this package, so a folder without
   * such a file is left out. The platform goes by where the folder lies under a source root.
   */
  override fun getDirectories(): Array<PsiDirectory> = PsiManager.getInstance(project).files
    .filter { it is PsiJavaFile && it.packageName == qualifiedName }.map { it.containingDirectory }.distinct().toTypedArray()

  override fun write(out: Out) {}

  override fun equals(other: Any?): Boolean = other is PsiPackageImpl && other.qualifiedName == qualifiedName

  override fun hashCode(): Int = qualifiedName.hashCode()
}

class NullPsiElement : PsiElementBase(null) {
  override fun isValid(): Boolean = false

  override fun write(out: Out) {}
}

class PomTargetPsiElementImpl(project: Project, private val target: PomTarget) : PsiElementBase(project), PomTargetPsiElement {
  override fun getTarget(): PomTarget = target

  override fun isValid(): Boolean = target.isValid

  override fun write(out: Out) {}

  override fun equals(other: Any?): Boolean = other is PomTargetPsiElementImpl && other.target == target

  override fun hashCode(): Int = target.hashCode()
}

/** The project's files, each with the module it belongs to, and the count of changes per language. */
class PsiManagerImpl(private val project: Project) : PsiManager() {
  private val files = LinkedHashMap<VirtualFile, PsiFile>()
  private val modules = HashMap<VirtualFile, Module>()
  private val tracker = SimpleModificationTracker()
  private val languageTrackers = ConcurrentHashMap<Language, SimpleModificationTracker>()

  override fun getProject(): Project = project

  override fun findFile(file: VirtualFile): PsiFile? = synchronized(files) { files[file] }

  override fun getFiles(): List<PsiFile> = synchronized(files) { files.values.toList() }

  /** Adds [file] to the project, in [module] when given. */
  fun addFile(file: PsiFile, module: Module?): PsiFile {
    synchronized(files) {
      files[file.virtualFile] = file
      if (module != null) modules[file.virtualFile] = module
    }
    changed(file.language)
    return file
  }

  /** Parses [text] into a file at [path] and adds it to the project. */
  fun addFile(path: String, text: String, module: Module?): PsiFile =
    addFile(PsiFileFactory.getInstance(project).createFileFromText(path, text), module)

  fun getModule(file: VirtualFile): Module? = synchronized(files) { modules[file] }

  /** Parses [text] as the new content of [file] (found by its path) and puts the new tree in its place; returns it. */
  fun setText(file: PsiFile, text: String): PsiFile {
    val old = synchronized(files) { files.values.firstOrNull { it.virtualFile.path == file.virtualFile.path } } ?: file
    val module = getModule(old.virtualFile)
    synchronized(files) { files.remove(old.virtualFile); modules.remove(old.virtualFile) }
    return addFile(old.virtualFile.path, text, module)
  }

  /** The file of the project at [path], as it is now. */
  fun findFile(path: String): PsiFile? = synchronized(files) { files.values.firstOrNull { it.virtualFile.path == path } }

  fun changed(language: Language) {
    tracker.incModificationCount()
    PsiModificationTracker.MODIFICATION_COUNT.incModificationCount()
    languageTrackers.getOrPut(language) { SimpleModificationTracker() }.incModificationCount()
  }

  override fun getModificationTracker(): PsiModificationTracker = object : PsiModificationTracker {
    override fun getModificationCount(): Long = tracker.modificationCount

    override fun forLanguage(language: Language): ModificationTracker = languageTrackers.getOrPut(language) { SimpleModificationTracker() }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManagerImpl = PsiManager.getInstance(project) as PsiManagerImpl
  }
}
