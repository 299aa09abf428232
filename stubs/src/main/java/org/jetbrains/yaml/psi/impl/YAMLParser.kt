// Stand-in for the YAML plugin's parser and PSI: SnakeYAML's node tree, each node keeping its range of the source text.
package org.jetbrains.yaml.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.Out
import com.intellij.psi.impl.source.PsiElementBase
import com.intellij.psi.impl.source.PsiFileBase
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.*
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.nodes.MappingNode
import org.yaml.snakeyaml.nodes.Node
import org.yaml.snakeyaml.nodes.ScalarNode
import org.yaml.snakeyaml.nodes.SequenceNode
import java.io.StringReader

class YAMLFileImpl(project: Project, private val file: LightVirtualFile) : PsiFileBase(project, file, YAMLLanguage.INSTANCE), YAMLFile {
  internal val documentList = mutableListOf<YAMLDocument>()

  override fun getDocuments(): List<YAMLDocument> = documentList

  override fun getChildren(): Array<PsiElement> = documentList.toTypedArray()

  override fun write(out: Out) {
    out.t(file.content.toString())
  }

  override fun getText(): String = file.content.toString()
}

/** An element over the source range [start, end), with its [kids]. */
abstract class YAMLElementBase(project: Project, private val start: Int, private val end: Int, private val kids: List<PsiElement> = emptyList()) :
  PsiElementBase(project), YAMLPsiElement {
  init {
    kids.forEach { adopt(it) }
  }

  override fun getChildren(): Array<PsiElement> = kids.toTypedArray()

  override fun getText(): String = (containingFile as YAMLFileImpl).text.substring(start, end)

  override fun getTextRange(): TextRange = TextRange(start, end)

  override fun write(out: Out) {
    out.t(text)
  }
}

class YAMLDocumentImpl(project: Project, start: Int, end: Int, private val value: YAMLValue?) :
  YAMLElementBase(project, start, end, listOfNotNull(value)), YAMLDocument {
  override fun getTopLevelValue(): YAMLValue? = value
}

class YAMLMappingImpl(project: Project, start: Int, end: Int, private val pairs: List<YAMLKeyValue>) :
  YAMLElementBase(project, start, end, pairs), YAMLMapping {
  override fun getKeyValues(): Collection<YAMLKeyValue> = pairs
}

class YAMLKeyValueImpl(project: Project, start: Int, end: Int, private val key: String, private val value: YAMLValue?) :
  YAMLElementBase(project, start, end, listOfNotNull(value)), YAMLKeyValue {
  override fun getKeyText(): String = key

  override fun getValue(): YAMLValue? = value
}

class YAMLSequenceImpl(project: Project, start: Int, end: Int, private val items: List<YAMLValue>) :
  YAMLElementBase(project, start, end, items), YAMLSequence {
  override fun getItems(): List<YAMLValue> = items
}

open class YAMLScalarImpl(project: Project, start: Int, end: Int, private val value: String) : YAMLElementBase(project, start, end), YAMLScalar {
  override fun getTextValue(): String = value
}

class YAMLScalarTextImpl(project: Project, start: Int, end: Int, value: String) : YAMLScalarImpl(project, start, end, value), YAMLScalarText

object YAMLParser {
  @JvmStatic
  fun parse(project: Project, file: LightVirtualFile, text: String): YAMLFileImpl {
    val result = YAMLFileImpl(project, file)
    // An alias comes from SnakeYAML as the anchored node itself, so its element takes the anchor's
    // range and text, whereas the YAML plugin gives an alias an element of its own.
    for (node in Yaml(LoaderOptions()).composeAll(StringReader(text))) {
      result.documentList += result.adopt(YAMLDocumentImpl(project, node.startMark.index, node.endMark.index, value(project, node)))
    }
    return result
  }

  private fun value(project: Project, node: Node): YAMLValue = when (node) {
    is MappingNode -> YAMLMappingImpl(project, node.startMark.index, node.endMark.index, node.value.map {
      // A key with no value gets SnakeYAML's empty null scalar, so getValue gives a scalar with
      // empty text here, not null as in the YAML plugin.
      YAMLKeyValueImpl(project, it.keyNode.startMark.index, it.valueNode.endMark.index, (it.keyNode as? ScalarNode)?.value ?: "",
                       value(project, it.valueNode))
    })
    is SequenceNode -> YAMLSequenceImpl(project, node.startMark.index, node.endMark.index, node.value.map { value(project, it) })
    is ScalarNode -> if (node.scalarStyle == DumperOptions.ScalarStyle.LITERAL || node.scalarStyle == DumperOptions.ScalarStyle.FOLDED)
      YAMLScalarTextImpl(project, node.startMark.index, node.endMark.index, node.value)
    else YAMLScalarImpl(project, node.startMark.index, node.endMark.index, node.value)
    else -> YAMLScalarImpl(project, node.startMark.index, node.endMark.index, "")
  }
}
