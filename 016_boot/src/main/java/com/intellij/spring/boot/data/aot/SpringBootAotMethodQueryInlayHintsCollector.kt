/*
 * Shows a small "@Query(...)" hint above repository methods, with the query text read from a
 * per-class JSON file. collect picks a path. In the settings preview it draws one fixed sample
 * query. Otherwise it resolves the element to a method and its containing class, and looks up that
 * class's JSON by short name in the map given at construction. findQuery then finds the method's
 * entry under "methods" and reads its nested query.query value. addInlineElement draws the text as
 * a block hint indented to the element's column.
 */
package com.intellij.spring.boot.data.aot

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.settings.InlaySettingsPanel
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElementOfType

private const val QUERY_PROPERTY: String = "query"
private const val METHODS_PROPERTY: String = "methods"
private const val NAME_PROPERTY: String = "name"

/**
 * aotJsons maps a class's short name to its JSON file. An empty map means no hints outside the
 * preview.
 */
class SpringBootAotMethodQueryInlayHintsCollector(
  editor: Editor, private val aotJsons: Map<String, PsiFile> = emptyMap(),
) : FactoryInlayHintsCollector(editor) {
  override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
    // Elements carrying the settings-panel preview key get the sample hint instead of real JSON
    // data.
    return if (InlaySettingsPanel.PREVIEW_KEY.get(element) != null) {
      collectForPreview(element, sink, editor)
    }
    else {
      collectMain(element, sink, editor)
    }
  }

  private fun collectForPreview(element: PsiElement, sink: InlayHintsSink, editor: Editor): Boolean {
    addInlineElement("\"SELECT u FROM com.example.demo.User u WHERE u.name = :name\"", sink, element, editor)
    // Returning false ends the traversal, so the preview shows exactly one sample hint.
    return false
  }

  private fun collectMain(element: PsiElement, sink: InlayHintsSink, editor: Editor): Boolean {
    // Each failed step returns true so that traversal goes on to the next element; this method
    // never stops it.
    val uIdentifier = element.toUElementOfType<UIdentifier>() ?: return true
    val uMethod = uIdentifier.uastParent as? UMethod ?: return true
    val uClass = UastUtils.getContainingUClass(uMethod) ?: return true
    val name = uClass.javaPsi.name ?: return true
    val jsonFile = aotJsons[name] as? JsonFile ?: return true
    if (!jsonFile.isValid) {
      return true
    }

    // The name is wrapped in quotes because findQuery compares it to the raw PSI text of the JSON
    // value, quotes included. For example, method findByName matches "name": "findByName".
    val query = findQuery("\"${uMethod.name}\"", jsonFile)
    if (query == null) {
      return true
    }
    if (query.isBlank()) {
      return true
    }
    // The hint is anchored at the method's own source element so it aligns with the start of the
    // declaration, not the identifier.
    addInlineElement(query, sink, uMethod.sourcePsi ?: element, editor)
    return true
  }

  private fun findQuery(name: String, jsonFile: JsonFile): @NlsSafe String? {
    val root = jsonFile.topLevelValue as? JsonObject ?: return null
    val methods = root.findProperty(METHODS_PROPERTY)?.value as? JsonArray ?: return null
    for (value in methods.valueList) {
      val method = value as? JsonObject ?: continue
      val typedMethod = method.findProperty(NAME_PROPERTY)?.value?.text
      if (typedMethod == name) {
        // This returns the raw text of query.query, quotes included, so the hint reads
        // @Query("...") like the preview sample. A missing or non-object "query" gives null.
        return (method.findProperty(QUERY_PROPERTY)?.value as? JsonObject)?.findProperty(QUERY_PROPERTY)?.value?.text
      }
    }
    return null
  }

  private fun addInlineElement(text: String, sink: InlayHintsSink, element: PsiElement, editor: Editor) {
    val presentationFactory = factory

    val startOffset = element.textRange.startOffset
    val lineNum = editor.document.getLineNumber(startOffset)
    val start = editor.document.getLineStartOffset(lineNum)
    // This is the element's column in characters. For example, startOffset 104 on a line starting
    // at 100 gives 4, and the inset is then 4 × space width − 1 pixels.
    val offset = startOffset - start
    val spaceWidth = EditorUtil.getPlainSpaceWidth(editor)
    val queryPresentation = buildPresentation(text)
    val query = presentationFactory.inset(queryPresentation, left = offset * spaceWidth - 1)
    // The hint is a block element placed above the line at the element's start offset.
    sink.addBlockElement(element.textRange.startOffset, true, true, 0, query)
  }

  private fun buildPresentation(text: String): InlayPresentation {
    @NlsSafe val annotation = "@Query($text)"
    return factory.smallText(annotation)
  }
}
