// Stand-in for the properties plugin's file (.properties, spring.factories): its properties as java.util.Properties reads
// them (continued lines, escapes), each line its own entry in the order written, a repeated key too.
package com.intellij.lang.properties.psi.impl

import com.intellij.lang.Language
import com.intellij.lang.properties.IProperty
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.Out
import com.intellij.psi.impl.source.PsiElementBase
import com.intellij.psi.impl.source.PsiFileBase
import java.io.StringReader
import java.util.Properties

/**
 * The file's language is ANY in this stub, while the plugin gives properties files their own
 * language.
 */
class PropertiesFileImpl(project: Project, private val file: LightVirtualFile) : PsiFileBase(project, file, Language.ANY), PropertiesFile {
  private val properties: List<PropertyImpl> = run {
    val entries = ArrayList<Pair<String, String>>()
    object : Properties() {
      override fun put(key: Any, value: Any): Any? {
        entries += key as String to value as String
        return null
      }
    }.load(StringReader(file.content.toString()))
    entries.map { (key, value) -> adopt(PropertyImpl(project, key, value)) }
  }

  override fun getProperties(): List<IProperty> = properties

  fun findPropertyByKey(key: String): IProperty? = properties.firstOrNull { it.key == key }

  override fun getChildren(): Array<PsiElement> = properties.toTypedArray()

  override fun write(out: Out) {
    out.t(file.content.toString())
  }
}

class PropertyImpl(project: Project, private val key: String, private val value: String) : PsiElementBase(project), IProperty {
  override fun getKey(): String = key

  override fun getValue(): String = value

  override fun getPsiElement(): PsiElement = this

  override fun write(out: Out) {
    out.t("$key=$value")
  }
}
