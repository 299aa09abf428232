package com.intellij.jpa.jpb.model.core.util

import com.intellij.psi.PsiDirectory

object DirectoryUtil {
  /** The folder of the package [packageName] under the source root [root], made when missing. */
  @JvmStatic
  fun findOrCreatePackageDirectory(root: PsiDirectory, packageName: String?): PsiDirectory =
    packageName.orEmpty().split('.').filter { it.isNotEmpty() }.fold(root) { dir, name -> dir.findSubdirectory(name) ?: dir.createSubdirectory(name) }
}
