/*
 * Decides whether a file is a kubeconfig and refreshes files in the VFS. The strict check rejects
 * directories and binary files, and rejects files the project settings mark as non-kubeconfig. It
 * also needs the backend API provider to accept the file. The loose check only asks the word index
 * whether the file contains all marker words. The refresh helper marks files dirty and queues a
 * refresh only when something was marked.
 */
@file:JvmName("KubeConfig")

package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.RefreshQueue
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Plow

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.yield

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
val PsiFile.isKubeConfig: Boolean
  get() = virtualFile?.isKubeConfig(project) == true

@ApiStatus.Internal
fun VirtualFile.isKubeConfig(project: Project): Boolean {
  // On the client the cast fails, so the warning is logged. The provider check below then yields
  // false, and the whole function returns false.
  val backendApiProvider = KubernetesApiProvider.getInstance(project) as? KubernetesApiProvider ?: run {
    fileLogger().warn("Backend KubernetesApiProvider is required inside `isKubeConfig`, but it seems that the code is called on the client side. Consider implementing missing methods in the KubernetesApiProviderInterface or refactoring the calling code to use already existing one")
  }
  val apiProviderCheck = (backendApiProvider as? KubernetesApiProvider)?.isKubeConfigFile(this) ?: false
  // All four conditions must hold, and they short-circuit from left to right.
  return !this.isDirectory
         && !fileType.isBinary
         && !KubernetesApiProjectSettings.getInstance(project).isMarkedNonKubeConfig(this)
         && apiProviderCheck
}

fun isLikeKubeConfig(project: Project, file: VirtualFile?): Boolean {
  if (file == null) return false
  if (file.fileType.isBinary) return false
  // A match needs every word in the set. The search scope is this single file, so the result only
  // tells whether that file was among the matches.
  val words = setOf("apiVersion", "v1", "kind", "Config")
  // 16 is the plain-text search context
  return Plow.of<VirtualFile> { processor ->
    CacheManager.getInstance(project)
      .processVirtualFilesWithAllWords(words, 16.toShort(), GlobalSearchScope.fileScope(project, file), true, processor)
  }.find { it == file } != null
}

@ApiStatus.Internal
suspend fun markDirtyAndRefresh(files: Collection<VirtualFile>, async: Boolean = false) {
  // Before a synchronous refresh, the coroutine yields once when read access is allowed.
  if (!async)
    yieldReadLock()

  val ctxModality = coroutineContext.contextModality()
  // An empty result from markDirty means nothing needs refreshing, so the refresh is skipped.
  val markDirtyIsNeeded = files.toTypedArray().let { VfsUtil.markDirty(false, false, *it) }.isNotEmpty()

  if (markDirtyIsNeeded)
    (ctxModality?.let {
      RefreshQueue.getInstance().refresh(async, false, null, it, files)
    } ?: RefreshQueue.getInstance().refresh(async, false, null, files))
}

private suspend fun yieldReadLock() {
  if (ApplicationManager.getApplication().isReadAccessAllowed) yield()
}

private val LOG = logger<FileTypeOverrider>()
