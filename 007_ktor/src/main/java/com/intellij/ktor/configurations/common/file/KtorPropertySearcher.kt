package com.intellij.ktor.configurations.common.file

import com.intellij.ktor.configurations.common.property.KtorCommonProperty
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope

/** Finds Ktor config keys in one kind of config file of a module. */
interface KtorPropertySearcher<T : PsiElement> {
  /** Whether the keys found resolve to their declarations. */
  val isResolvable: Boolean get() = true

  /**
   * Looks up one key, null when it is not found. getKeys lists every key in the module's files of
   * this kind.
   */
  fun Module.findKey(key: String): KtorCommonProperty<T>?

  fun Module.getKeys(): Sequence<KtorCommonProperty<T>>
}

/** The module's Ktor config files (application.*) of [fileType]. */
fun Module.findConfigFiles(fileType: FileType): Collection<VirtualFile> =
  FileTypeIndex.getFiles(fileType, GlobalSearchScope.moduleScope(this)).filter { it.name.substringBeforeLast('.') == "application" }
