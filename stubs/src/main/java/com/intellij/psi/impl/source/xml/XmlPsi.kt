// Stand-in for the host's XML PSI: a tree of tags read with the JDK's XML parser, rendered back to text.
package com.intellij.psi.impl.source.xml

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.Out
import com.intellij.psi.impl.source.PsiElementBase
import com.intellij.psi.impl.source.PsiFileBase
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object XMLLanguage : Language("XML")

class XmlFileImpl(project: Project, file: LightVirtualFile) : PsiFileBase(project, file, XMLLanguage), XmlFile {
  var root: XmlTagImpl? = null
    set(value) {
      field = adopt(value)
    }

  override fun getRootTag(): XmlTag? = root

  override fun getChildren(): Array<PsiElement> = listOfNotNull<PsiElement>(root).toTypedArray()

  override fun write(out: Out) {
    out.t("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").el(root)
  }

  companion object {
    @JvmStatic
    fun parse(project: Project, file: LightVirtualFile, text: String): XmlFileImpl {
      val result = XmlFileImpl(project, file)
      if (text.isNotBlank()) {
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(text.byteInputStream())
        result.root = tag(project, document.documentElement)
      }
      return result
    }

    private fun tag(project: Project, element: Element): XmlTagImpl {
      val tag = XmlTagImpl(project, element.tagName)
      for (i in 0 until element.attributes.length) element.attributes.item(i).let { tag.attributes[it.nodeName] = it.nodeValue }
      val children = (0 until element.childNodes.length).map { element.childNodes.item(it) }
      children.filterIsInstance<Element>().forEach { tag.tags += tag.adopt(tag(project, it)) }
      // A tag with sub-tags keeps no text of its own here, and a leaf's text is trimmed, while the
      // real XML PSI keeps all of the source text, whitespace included.
      if (tag.tags.isEmpty()) tag.value = element.textContent.trim()
      return tag
    }
  }
}

class XmlTagImpl(project: Project, private val name: String) : PsiElementBase(project), XmlTag {
  val attributes = LinkedHashMap<String, String>()
  val tags = mutableListOf<XmlTagImpl>()
  var value = ""

  override fun getName(): String = name

  override fun getAttributes(): Array<com.intellij.psi.xml.XmlAttribute> = attributes.map { (name, value) ->
    object : com.intellij.psi.xml.XmlAttribute {
      override fun getName(): String = name
      override fun getValue(): String = value
    }
  }.toTypedArray()

  override fun getAttributeValue(name: String): String? = attributes[name]

  override fun setAttribute(name: String, value: String?) {
    if (value == null) attributes.remove(name) else attributes[name] = value
    changed()
  }

  override fun getSubTags(): Array<XmlTag> = tags.toTypedArray()

  override fun getChildren(): Array<PsiElement> = tags.toTypedArray()

  override fun addSubTag(name: String): XmlTag = adopt(XmlTagImpl(project, name)).also { tags += it; changed() }

  override fun removeChild(child: PsiElement) {
    tags.remove(child)
  }

  override fun getTextValue(): String = value

  override fun setTextValue(text: String) {
    value = text
    changed()
  }

  /**
   * This renders from the model with two spaces per level, so the source's comments and layout are
   * lost, while the real PSI's text is the file's own.
   */
  override fun write(out: Out) {
    out.t("<$name")
    attributes.forEach { (k, v) -> out.t(" $k=\"${v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")}\"") }
    if (tags.isEmpty() && value.isEmpty()) {
      out.t("/>")
      return
    }
    out.t(">")
    if (tags.isEmpty()) out.t(value.replace("&", "&amp;").replace("<", "&lt;"))
    else {
      val outer = out.indent
      out.indent = "$outer  "
      tags.forEach { out.t("\n" + out.indent).el(it) }
      out.indent = outer
      out.t("\n$outer")
    }
    out.t("</$name>")
  }
}
