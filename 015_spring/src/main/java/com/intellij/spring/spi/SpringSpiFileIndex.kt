/*
 * Indexes properties files with a factories extension, mapping each property key to its listed
 * values, and resolves those values as classes on request. Both query functions first narrow the
 * caller's scope to the META-INF packages, then read index values per file and resolve each value
 * in that file's own resolve scope. getSpiIndexClasses gathers classes for one key, while
 * processSpiIndexValues walks every indexed key and passes property-class pairs to a processor
 * that can stop the walk.
 */
package com.intellij.spring.spi

import com.intellij.lang.properties.IProperty
import com.intellij.lang.properties.psi.impl.PropertiesFileImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PackageScope
import com.intellij.util.CommonProcessors
import com.intellij.util.PairProcessor
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import java.util.Collections

private val NAME: ID<String, MutableList<String?>?> = ID.create<String, MutableList<String?>?>("spring.spiFileIndex")

fun getSpiIndexClasses(project: Project, scope: GlobalSearchScope, key: String): List<PsiClass> {
  // If there is no META-INF package, the result is empty rather than a search of the whole scope.
  val adjustedScope = adjustScope(project, scope) ?: return emptyList()

  // Values are keyed by file, so each file contributes its own list. A file whose PSI or resolve
  // scope cannot be found adds nothing.
  val vfToValues = HashMap<VirtualFile, MutableList<String?>?>()
  FileBasedIndex.getInstance().processValues(NAME, key, null, { file, value ->
    vfToValues[file] = value
    true
  }, adjustedScope)

  val psiManager = PsiManager.getInstance(project)
  val javaPsiFacade = JavaPsiFacade.getInstance(project)

  val result = mutableListOf<PsiClass>()

  for ((vf, value) in vfToValues) {
    val file = psiManager.findFile(vf)
    val resolveScope = file?.getResolveScope()
    if (resolveScope != null) {
      // Names that do not resolve in that file's scope are dropped.
      result.addAll(value!!.mapNotNull { javaPsiFacade.findClass(it!!, resolveScope) })
    }
  }

  return result
}

/**
 * Returns false as soon as the processor returns false, and true otherwise, including when no
 * META-INF package exists.
 */
fun processSpiIndexValues(project: Project, scope: GlobalSearchScope, valueHint: String?, processor: PairProcessor<IProperty, PsiClass?>): Boolean {
  val adjustedScope = adjustScope(project, scope) ?: return true

  val collectKeysProcessor = CommonProcessors.CollectUniquesProcessor<String>()
  FileBasedIndex.getInstance().processAllKeys(NAME, collectKeysProcessor, adjustedScope, null)

  val psiManager = PsiManager.getInstance(project)
  val javaPsiFacade = JavaPsiFacade.getInstance(project)

  // A shared one-element list holding the hint. It replaces a file's full list when that file
  // lists the hinted value.
  val valueHintValueList: MutableList<String?> = Collections.singletonList<String?>(valueHint)

  for (key in collectKeysProcessor.results) {
    val vfToValues = HashMap<VirtualFile, MutableList<String?>?>()
    // With a hint, only files listing it are kept, and only the hinted value is processed for them
    FileBasedIndex.getInstance().processValues(NAME, key, null, { file, value ->
      if (valueHint == null) vfToValues[file] = value
      else if (value!!.contains(valueHint)) vfToValues[file] = valueHintValueList
      true
    }, adjustedScope)

    for ((virtualFile, value) in vfToValues) {
      val file = psiManager.findFile(virtualFile)
      val psiFile = file as PropertiesFileImpl
      val resolveScope = psiFile.getResolveScope()
      // The property is looked up again by key, so the processor gets the property that produced
      // these values.
      val property = psiFile.findPropertyByKey(key)

      for (fqn in value!!) {
        val psiClass = javaPsiFacade.findClass(fqn!!, resolveScope)
        // Unresolvable names are skipped without calling the processor.
        if (psiClass == null) continue
        if (!processor.process(property, psiClass)) return false
      }
    }
  }

  return true
}

// Restricts the scope to the META-INF and META-INF.spring packages
private fun adjustScope(project: Project, scope: GlobalSearchScope): GlobalSearchScope? {
  val metaInfPackage = JavaPsiFacade.getInstance(project).findPackage("META-INF")
  if (metaInfPackage == null) return null
  var packageScope: GlobalSearchScope = PackageScope.packageScope(metaInfPackage, false)
  val springPackage = JavaPsiFacade.getInstance(project).findPackage("META-INF.spring")
  if (springPackage != null) {
    packageScope = packageScope.union(PackageScope.packageScope(springPackage, false))
  }
  return scope.intersectWith(packageScope)
}

/** Indexes the spring.factories files of META-INF (and META-INF/spring): each key with the classes its value lists. */
class SpringSpiFileIndex : com.intellij.util.indexing.FileBasedIndexExtension<String, MutableList<String?>?>() {
  override fun getName(): ID<String, MutableList<String?>?> = NAME

  /**
   * Only the extension is checked, so every file ending in .factories reaches the indexer.
   */
  override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter { it.extension == "factories" }

  /**
   * Splits each value on commas, trims the parts and drops empty ones, so "a.B, ,c.D" becomes
   * ["a.B", "c.D"]. A file that is not a properties file yields an empty map.
   */
  override fun getIndexer(): DataIndexer<String, MutableList<String?>?, FileContent> = DataIndexer { content ->
    (content.psiFile as? PropertiesFileImpl)?.getProperties().orEmpty().associate { property ->
      property.key to property.value.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList<String?>()
    }
  }
}
