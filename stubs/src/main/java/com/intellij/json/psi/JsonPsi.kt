// Stand-in for the JSON plugin's PSI: a JSON file's objects, properties, arrays and literals as a tree, parsed with
// Gson; a file that does not parse has no value.
package com.intellij.json.psi

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.Out
import com.intellij.psi.impl.source.PsiElementBase
import com.intellij.psi.impl.source.PsiFileBase

object JsonLanguage : Language("JSON")

interface JsonValue : PsiElement

interface JsonFile : PsiFile {
  val topLevelValue: JsonValue?
}

interface JsonProperty : PsiElement {
  val name: String
  val value: JsonValue?
}

interface JsonObject : JsonValue {
  val propertyList: List<JsonProperty>

  fun findProperty(name: String): JsonProperty? = propertyList.firstOrNull { it.name == name }
}

interface JsonArray : JsonValue {
  val valueList: List<JsonValue>
}

interface JsonStringLiteral : JsonValue {
  /** The string without its quotes and escapes. */
  val value: String
}

class JsonFileImpl(project: Project, file: LightVirtualFile) : PsiFileBase(project, file, JsonLanguage), JsonFile {
  /**
   * An empty file parses in Gson to JSON null, so its top-level value here is a null literal,
   * while the JSON plugin gives an empty file no top-level value.
   */
  override val topLevelValue: JsonValue? =
    runCatching { JsonParser.parseString(file.content.toString()) }.getOrNull()?.let { adopt(valueOf(project, it)) }

  override fun getChildren(): Array<PsiElement> = listOfNotNull<PsiElement>(topLevelValue).toTypedArray()

  override fun write(out: Out) {
    out.el(topLevelValue)
  }

  /**
   * Numbers, booleans and null all become a plain JsonValue here, while the JSON plugin has their
   * own literal types for each.
   */
  private fun valueOf(project: Project, element: JsonElement): JsonValue = when {
    element.isJsonObject -> JsonObjectImpl(project, element.asJsonObject.entrySet().map { JsonPropertyImpl(project, it.key, valueOf(project, it.value)) })
    element.isJsonArray -> JsonArrayImpl(project, element.asJsonArray.map { valueOf(project, it) })
    element.isJsonPrimitive && element.asJsonPrimitive.isString -> JsonStringLiteralImpl(project, element.asString, element.toString())
    else -> JsonLiteralImpl(project, element.toString())
  }
}

class JsonObjectImpl(project: Project, override val propertyList: List<JsonProperty>) : PsiElementBase(project), JsonObject {
  init {
    propertyList.forEach { adopt(it) }
  }

  override fun getChildren(): Array<PsiElement> = propertyList.toTypedArray()

  override fun write(out: Out) {
    out.t("{").all(propertyList, ",").t("}")
  }
}

class JsonPropertyImpl(project: Project, override val name: String, override val value: JsonValue) : PsiElementBase(project), JsonProperty {
  init {
    adopt(value)
  }

  override fun getChildren(): Array<PsiElement> = arrayOf(value)

  override fun write(out: Out) {
    out.t(JsonPrimitive(name).toString()).t(":").el(value)
  }
}

class JsonArrayImpl(project: Project, override val valueList: List<JsonValue>) : PsiElementBase(project), JsonArray {
  init {
    valueList.forEach { adopt(it) }
  }

  override fun getChildren(): Array<PsiElement> = valueList.toTypedArray()

  override fun write(out: Out) {
    out.t("[").all(valueList, ",").t("]")
  }
}

/** A number, boolean or null, or (below) a string: written as in JSON. */
open class JsonLiteralImpl(project: Project, private val literal: String) : PsiElementBase(project), JsonValue {
  override fun write(out: Out) {
    out.t(literal)
  }
}

class JsonStringLiteralImpl(project: Project, override val value: String, literal: String) : JsonLiteralImpl(project, literal), JsonStringLiteral
