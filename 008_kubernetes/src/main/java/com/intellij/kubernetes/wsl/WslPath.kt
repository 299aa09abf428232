package com.intellij.kubernetes.wsl

import java.nio.file.Path

/**
 * The path as the kubectl at [kubectlPath] sees it: a kubectl inside WSL (a `\\wsl$\` or
 * `\\wsl.localhost\` path) sees Windows drives under /mnt; any other sees the path as it is.
 */
fun getPathForFile(kubectlPath: String, path: Path): String {
  val absolute = path.toAbsolutePath().toString()
  val inWsl = kubectlPath.startsWith("\\\\wsl$\\") || kubectlPath.startsWith("\\\\wsl.localhost\\")
  // Only drive-letter paths are mapped: C:\Users\a gives /mnt/c/Users/a.
  if (!inWsl || absolute.length < 2 || absolute[1] != ':') return absolute
  return "/mnt/" + absolute[0].lowercaseChar() + absolute.substring(2).replace('\\', '/')
}
