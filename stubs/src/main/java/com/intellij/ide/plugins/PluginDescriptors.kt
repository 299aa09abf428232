// Stand-in for the host's plugin loading: reads every META-INF/plugin.xml on the classpath into one registry.
package com.intellij.ide.plugins

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** One extension as a descriptor declares it: the extension point's qualified name and the element's attributes. */
class ExtensionDeclaration(val pointName: String, val pluginId: String, val attributes: Map<String, String>)

/** An action group a descriptor declares: its class (none for a plain group) and its children's ids in order, null for a separator. */
class GroupDeclaration(val className: String?, val children: List<String?>)

/** An extension point a descriptor declares: its qualified name and the bean class or interface its extensions have. */
class ExtensionPointDeclaration(val name: String, val beanClass: String?, val interfaceName: String?)

class PluginDescriptors(classLoader: ClassLoader) {
  val pluginIds = mutableListOf<String>()
  val applicationServices = linkedMapOf<String, String>()
  val projectServices = linkedMapOf<String, String>()
  /** The services that each client session has of its own (declared with a `client` attribute). */
  val clientApplicationServices = linkedMapOf<String, String>()
  val clientProjectServices = linkedMapOf<String, String>()
  val applicationListeners = linkedMapOf<String, MutableList<String>>()
  val projectListeners = linkedMapOf<String, MutableList<String>>()
  val extensions = linkedMapOf<String, MutableList<ExtensionDeclaration>>()
  val extensionPoints = linkedMapOf<String, ExtensionPointDeclaration>()
  val actions = linkedMapOf<String, String>()
  /** The `text` an action's declaration gives it, by action id. */
  val actionTexts = HashMap<String, String>()
  val groups = linkedMapOf<String, GroupDeclaration>()
  private val overridden = HashSet<String>()

  init {
    val factory = DocumentBuilderFactory.newInstance()
    // Only these files are read; xi:include and <depends config-file> parts are not followed,
    // unlike the host.
    for (url in classLoader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { factory.newDocumentBuilder().parse(it) }.documentElement
      read(root)
    }
  }

  private fun read(root: Element) {
    val pluginId = root.children("id").firstOrNull()?.textContent?.trim() ?: root.children("name").first().textContent.trim()
    pluginIds += pluginId
    for (points in root.children("extensionPoints")) {
      for (point in points.children("extensionPoint")) {
        val name = point.attr("qualifiedName") ?: "$pluginId.${point.attr("name")}"
        extensionPoints[name] = ExtensionPointDeclaration(name, point.attr("beanClass"), point.attr("interface"))
      }
    }
    for (group in root.children("extensions")) {
      val namespace = group.attr("defaultExtensionNs") ?: group.attr("xmlns") ?: pluginId
      for (element in group.children(null)) {
        val attributes = element.attributeMap()
        when ("$namespace.${element.tagName}") {
          "com.intellij.applicationService" -> declareService(if ("client" in attributes) clientApplicationServices else applicationServices, attributes)
          "com.intellij.projectService" -> declareService(if ("client" in attributes) clientProjectServices else projectServices, attributes)
          else -> extensions.getOrPut("$namespace.${element.tagName}") { mutableListOf() } +=
            ExtensionDeclaration("$namespace.${element.tagName}", pluginId, attributes)
        }
      }
    }
    for ((tag, listeners) in listOf("applicationListeners" to applicationListeners, "projectListeners" to projectListeners)) {
      for (group in root.children(tag)) {
        for (listener in group.children("listener")) {
          listeners.getOrPut(listener.attr("topic")!!) { mutableListOf() } += listener.attr("class")!!
        }
      }
    }
    for (group in root.children("actions")) {
      val all = group.getElementsByTagName("action")
      for (i in 0 until all.length) {
        val action = all.item(i) as Element
        val id = action.attr("id") ?: action.attr("class")!!.substringAfterLast('.')
        actions[id] = action.attr("class")!!
        action.attr("text")?.let { actionTexts[id] = it }
      }
      val allGroups = group.getElementsByTagName("group")
      for (i in 0 until allGroups.length) {
        val declared = allGroups.item(i) as Element
        groups[declared.attr("id") ?: declared.attr("class")!!] = GroupDeclaration(declared.attr("class"), declared.children(null).mapNotNull {
          when (it.tagName) {
            "action", "group" -> it.attr("id") ?: it.attr("class")
            "reference" -> it.attr("ref") ?: it.attr("id")
            "separator" -> null
            else -> return@mapNotNull "" // add-to-group and the like: no child
          }
        }.filter { it != "" })
      }
    }
  }

  /** A declaration with `overrides="true"` replaces the one it overrides, whichever descriptor is read first. */
  private fun declareService(target: MutableMap<String, String>, attributes: Map<String, String>) {
    val implementation = attributes.getValue("serviceImplementation")
    val key = attributes["serviceInterface"] ?: implementation
    if (attributes["overrides"] == "true") overridden += key else if (key in overridden) return
    target[key] = implementation
  }

  private fun Element.attr(name: String): String? = if (hasAttribute(name)) getAttribute(name) else null

  /** The element's attributes, and its child elements that hold only text (such as <className>). */
  private fun Element.attributeMap(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue } +
    children(null).filter { it.children(null).isEmpty() }.associate { it.tagName to it.textContent.trim() }

  private fun Element.children(tag: String?): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
}
