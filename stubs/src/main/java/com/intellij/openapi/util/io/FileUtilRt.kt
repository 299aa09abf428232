// Stand-in for the host's file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtilRt {
  /** Creates the folders that hold [file]; false when they are not there afterwards. */
  @JvmStatic
  fun createParentDirs(file: File): Boolean = file.parentFile?.let { it.isDirectory || it.mkdirs() } ?: true
}
