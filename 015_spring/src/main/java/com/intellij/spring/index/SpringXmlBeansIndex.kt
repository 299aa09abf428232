/*
 * Builds a file-based index over XML files whose root tag is beans. Its keys are pairs of
 * BEAN_CLASS and the class attribute of each bean tag at any depth, each mapped to Unit. Lookups
 * by NAME therefore tell which configuration files mention a given bean class.
 */
package com.intellij.spring.index

import com.intellij.openapi.util.Pair
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.ID

/** What a key of the XML beans index names. */
enum class SpringBeanIndexType { BEAN_CLASS }

/** Indexes the classes of the beans that Spring XML configuration files (root tag beans) define. */
class SpringXmlBeansIndex : FileBasedIndexExtension<Pair<SpringBeanIndexType, String>, Unit>() {
  override fun getName(): ID<Pair<SpringBeanIndexType, String>, Unit> = NAME

  /**
   * Only the extension is checked here, so XML files that are not Spring configuration are
   * filtered out by the indexer.
   */
  override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter { it.extension == "xml" }

  override fun getIndexer(): DataIndexer<Pair<SpringBeanIndexType, String>, Unit, FileContent> = DataIndexer { content ->
    val root = (content.psiFile as? XmlFile)?.rootTag?.takeIf { it.name == "beans" } ?: return@DataIndexer emptyMap()
    // Every child contributes itself when it is a bean tag and then, recursively, all bean tags
    // below it, so nested beans are indexed too.
    fun beans(tag: XmlTag): Sequence<XmlTag> = tag.subTags.asSequence().flatMap { sequenceOf(it).filter { t -> t.name == "bean" } + beans(it) }
    // Bean tags without a class attribute are skipped, and a class named twice yields one key,
    // because associate keeps one entry per key.
    beans(root).mapNotNull { it.getAttributeValue("class") }.associate { Pair.create(SpringBeanIndexType.BEAN_CLASS, it) to Unit }
  }

  companion object {
    @JvmField
    val NAME: ID<Pair<SpringBeanIndexType, String>, Unit> = ID.create("SpringXmlBeansIndex")
  }
}
