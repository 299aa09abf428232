// Stand-in for the host's live template: its key, group, text with $VARIABLES$, the defaults of its variables and the
// ids of the contexts it expands in; and the settings that hold every template the plugins ship (defaultLiveTemplates).
package com.intellij.codeInsight.template.impl

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.ExtensionPointName
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class TemplateImpl(val key: String, val string: String, val groupName: String) {
  /** The variables with their default text. */
  val variables: MutableMap<String, String> = LinkedHashMap()
  val contexts: MutableSet<String> = LinkedHashSet()
  /**
   * This is always false in this stub, while in IntelliJ it is true once the user switches the
   * template off.
   */
  val isDeactivated: Boolean get() = false
  val isSelectionTemplate: Boolean get() = string.contains("\$SELECTION\$")
}

/** The bundled live templates: the files of the defaultLiveTemplates extensions, read once. */
class TemplateSettings private constructor() {
  private val templates: List<TemplateImpl> by lazy {
    EP_NAME.extensionList.flatMap { bean ->
      val path = bean.file!!.removePrefix("/").let { if (it.endsWith(".xml")) it else "$it.xml" }
      val stream = ApplicationImpl.getInstance().classLoader.getResourceAsStream(path) ?: return@flatMap emptyList()
      val root = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      elements(root, "template").map { t ->
        TemplateImpl(t.getAttribute("name"), t.getAttribute("value"), root.getAttribute("group")).apply {
          elements(t, "variable").forEach { variables[it.getAttribute("name")] = it.getAttribute("defaultValue").trim('"') }
          elements(t, "option").filter { it.getAttribute("value") == "true" }.forEach { contexts += it.getAttribute("name") }
        }
      }
    }
  }

  private fun elements(e: Element, tag: String): List<Element> = e.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

  fun getTemplate(key: String, group: String): TemplateImpl? = templates.firstOrNull { it.key == key && it.groupName == group }

  /** The bean of a defaultLiveTemplates extension: the resource path of a templates file. */
  class DefaultLiveTemplateEP {
    @JvmField var file: String? = null
  }

  companion object {
    private val EP_NAME = ExtensionPointName<DefaultLiveTemplateEP>("com.intellij.defaultLiveTemplates")
    private val INSTANCE = TemplateSettings()

    @JvmStatic
    fun getInstance(): TemplateSettings = INSTANCE
  }
}
