package com.intellij.kubernetes.view.vfs

/** The name with each character that a file name cannot hold replaced by `_`. */
fun String.sanitizeFileName(): String = replace(Regex("[\\\\/:*?\"<>|\\x00-\\x1F]"), "_").ifEmpty { "_" }
