// Stand-in for the host's DOM implementation: interface proxies over XML tags. A getter named getFooBar reads the sub-tag
// foo-bar (or the attribute named by @Attribute); addFooBar adds one; a List getter reads every sub-tag named by
// @SubTagList. Values are converted by the getter's type argument: String, Boolean, Integer, enums, PsiClass. A default
// method runs as written.
package com.intellij.util.xml.impl

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.*
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy

object DomProxies {
  @JvmStatic
  fun <T : DomElement> root(file: XmlFile, rootClass: Class<T>): T = create(rootClass, Node(file, null, null, false) { file.rootTag })

  /** Where an element's tag is: found through [find] in the parent, created by [name] when written. */
  private class Node(val file: XmlFile, val parent: Node?, val name: String?, val attribute: Boolean, val find: () -> XmlTag?) {
    /** The T of the element's GenericValue<T>. */
    var valueClass: Class<*>? = null

    fun tag(): XmlTag? = find()

    fun ensure(): XmlTag = tag() ?: parent!!.ensure().addSubTag(name!!)
  }

  private fun hyphenate(name: String): String = name.replace(Regex("([a-z0-9])([A-Z])"), "$1-$2").lowercase()

  @Suppress("UNCHECKED_CAST")
  private fun <T> create(type: Class<T>, node: Node, genericType: java.lang.reflect.Type = type): T =
    node.also { it.valueClass = argumentOf(genericType) }.let { Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args -> invoke(proxy as DomElement, type, node, method, args) } as T }

  private fun invoke(proxy: DomElement, type: Class<*>, node: Node, method: Method, args: Array<Any?>?): Any? {
    if (method.isDefault) return InvocationHandler.invokeDefault(proxy, method, *args.orEmpty())
    // getParent gives null for every element and isValid is always true in this stub, unlike the
    // IntelliJ DOM, where getParent gives the enclosing element and isValid turns false once the
    // underlying tag is gone.
    when (method.name) {
      "getXmlTag" -> return if (node.attribute) node.parent?.tag() else node.tag()
      "ensureTagExists" -> return if (node.attribute) node.parent!!.ensure() else node.ensure()
      "getParent" -> return null
      "isValid" -> return true
      "undefine" -> {
        if (node.attribute) node.parent?.tag()?.setAttribute(node.name!!, null) else node.tag()?.delete()
        return null
      }
      "getValue" -> return convert(node.valueClass, proxy, stringValue(node))
      "getStringValue" -> return stringValue(node)
      "setStringValue" -> return setString(node, args!![0] as String?)
      "setValue" -> return setString(node, args!![0]?.let { if (it is PsiClass) it.qualifiedName else if (it is Enum<*>) it.name else it.toString() })
      "equals" -> return proxy === args!![0]
      "hashCode" -> return System.identityHashCode(proxy)
      "toString" -> return "${type.simpleName}(${node.name})"
    }
    val returnType = method.returnType
    val list = method.getAnnotation(SubTagList::class.java)?.value
    if (method.name.startsWith("add")) {
      val name = list ?: hyphenate(method.name.removePrefix("add"))
      val tag = node.ensure().addSubTag(name)
      return create(returnType, Node(node.file, node, name, false) { tag })
    }
    val property = method.name.removePrefix("get").removePrefix("is")
    if (List::class.java.isAssignableFrom(returnType)) {
      val elementType = (method.genericReturnType as ParameterizedType).actualTypeArguments[0] as Class<*>
      val name = list ?: hyphenate(property).removeSuffix("s")
      return node.tag()?.findSubTags(name).orEmpty().map { tag -> create(elementType, Node(node.file, node, name, false) { tag }) }
    }
    val attribute = method.getAnnotation(Attribute::class.java)
    if (attribute != null) {
      val name = attribute.value.ifEmpty { hyphenate(property) }
      return create(returnType, Node(node.file, node, name, true) { node.tag() }, method.genericReturnType)
    }
    val name = method.getAnnotation(SubTag::class.java)?.value?.ifEmpty { null } ?: hyphenate(property)
    return create(returnType, Node(node.file, node, name, false) { node.tag()?.findFirstSubTag(name) }, method.genericReturnType)
  }

  private fun stringValue(node: Node): String? =
    if (node.attribute) node.tag()?.getAttributeValue(node.name!!) else node.tag()?.textValue?.ifEmpty { null }

  private fun setString(node: Node, value: String?): Any? {
    if (node.attribute) {
      if (value != null) node.parent!!.ensure().setAttribute(node.name!!, value) else node.parent?.tag()?.setAttribute(node.name!!, null)
    }
    else if (value != null) node.ensure().textValue = value
    else node.tag()?.delete()
    return null
  }

  /** [text] as [target], the type argument T that [valueType] gives GenericValue. */
  private fun convert(target: Class<*>?, proxy: DomElement, text: String?): Any? {
    if (text == null || target == null) return text
    return when {
      target == java.lang.Boolean::class.java -> text.toBoolean()
      target == Integer::class.java -> text.toIntOrNull()
      target.isEnum -> target.enumConstants.firstOrNull { (it as Enum<*>).name.equals(text.replace('-', '_'), ignoreCase = true) }
      target == PsiClass::class.java -> (proxy.xmlTag ?: return null).let {
        JavaPsiFacade.getInstance(it.project).findClass(text, GlobalSearchScope.allScope(it.project))
      }
      else -> text
    }
  }

  private fun argumentOf(type: java.lang.reflect.Type): Class<*>? = when (type) {
    is ParameterizedType -> type.actualTypeArguments[0] as? Class<*>
    is Class<*> -> type.genericInterfaces.firstNotNullOfOrNull { argumentOf(it) }
    else -> null
  }
}
