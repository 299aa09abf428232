// Stand-in for the host's HTML builders: chunks of escaped text and elements, joined by a builder.
package com.intellij.openapi.util.text

abstract class HtmlChunk {
  class Element(val tag: String, private val children: List<HtmlChunk>) : HtmlChunk() {
    override fun toString(): String = "<$tag>${children.joinToString("")}</$tag>"
  }

  private class Text(private val text: String) : HtmlChunk() {
    /**
     * Quotes stay as they are here, while the host's text chunk escapes them too.
     */
    override fun toString(): String = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
  }

  private class Raw(private val html: String) : HtmlChunk() {
    override fun toString(): String = html
  }

  companion object {
    @JvmStatic
    fun text(text: String?): HtmlChunk = Text(text ?: "")

    @JvmStatic
    fun raw(html: String): HtmlChunk = Raw(html)

    @JvmStatic
    fun html(): Element = Element("html", emptyList())

    @JvmStatic
    fun br(): HtmlChunk = Raw("<br/>")
  }

  /** An element of [tag] around this chunk. */
  fun wrapWith(tag: String): Element = Element(tag, listOf(this))
}

class HtmlBuilder {
  private val chunks = mutableListOf<HtmlChunk>()

  fun append(text: String): HtmlBuilder = append(HtmlChunk.text(text))

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { chunks += chunk }

  fun br(): HtmlBuilder = append(HtmlChunk.br())

  /** The built chunks inside [element]. */
  fun wrapWith(element: HtmlChunk.Element): HtmlChunk.Element = HtmlChunk.Element(element.tag, chunks.toList())

  override fun toString(): String = chunks.joinToString("")
}
