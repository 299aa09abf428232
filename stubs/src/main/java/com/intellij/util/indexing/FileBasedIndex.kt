// Stand-in for the host's file-based indexes: each declared index is run over the project's files in the scope asked for,
// when asked; nothing is stored between calls.
package com.intellij.util.indexing

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LightVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

/**
 * Each query finds the extension whose index name equals the ID's, runs its indexer over every
 * project PSI file that the scope and input filter accept, and stops at the first false from the
 * processor; idFilter is ignored in this stub, unlike the host, where it narrows the files whose
 * keys are taken.
 */
class FileBasedIndex private constructor() {
  fun interface InputFilter {
    fun acceptInput(file: VirtualFile): Boolean
  }

  fun interface ValueProcessor<V> {
    fun process(file: VirtualFile, value: V): Boolean
  }

  @Suppress("UNCHECKED_CAST")
  private fun <K, V> maps(id: ID<K, V>, project: Project, scope: GlobalSearchScope): Sequence<Pair<VirtualFile, Map<K, V>>> {
    val index = EP_NAME.extensionList.first { it.name.name == id.name } as FileBasedIndexExtension<K, V>
    return PsiManager.getInstance(project).files.asSequence()
      .filter { scope.contains(it.virtualFile) && index.inputFilter.acceptInput(it.virtualFile) }
      .map { file -> file.virtualFile to index.indexer.map(Content(file)) }
  }

  private class Content(private val psiFile: PsiFile) : FileBasedIndexExtension.FileContent {
    override fun getFile(): VirtualFile = psiFile.virtualFile
    override fun getContentAsText(): CharSequence = (psiFile.virtualFile as? LightVirtualFile)?.content ?: psiFile.text
    override fun getPsiFile(): PsiFile = psiFile
  }

  fun <K, V> processValues(id: ID<K, V>, key: K, inFile: VirtualFile?, processor: ValueProcessor<in V>, scope: GlobalSearchScope): Boolean =
    maps(id, scope.project, scope).filter { inFile == null || it.first == inFile }
      .all { (file, map) -> !map.containsKey(key) || processor.process(file, map[key] as V) }

  fun <K> processAllKeys(id: ID<K, *>, processor: Processor<in K>, scope: GlobalSearchScope, idFilter: Any?): Boolean =
    maps(id, scope.project, scope).flatMap { it.second.keys }.distinct().all { processor.process(it) }

  fun <K, V> getFilesWithKey(id: ID<K, V>, keys: Set<K>, processor: Processor<in VirtualFile>, scope: GlobalSearchScope): Boolean =
    maps(id, scope.project, scope).filter { (_, map) -> map.keys.containsAll(keys) }.all { processor.process(it.first) }

  companion object {
    private val EP_NAME = ExtensionPointName<FileBasedIndexExtension<*, *>>("com.intellij.fileBasedIndex")
    private val INSTANCE = FileBasedIndex()

    @JvmStatic
    fun getInstance(): FileBasedIndex = INSTANCE
  }
}
