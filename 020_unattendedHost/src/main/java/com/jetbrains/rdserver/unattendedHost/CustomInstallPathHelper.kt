package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Files
import java.nio.file.Path

/**
 * Checks the folder this IDE runs from, as clients are pointed at it.
 */
object CustomInstallPathHelper {
  private val logger = Logger.getInstance(CustomInstallPathHelper::class.java)

  /**
   * Only logs a warning when the home is not a folder; nothing else is checked.
   */
  fun checkPath() {
    val home = Path.of(PathManager.getHomePath())
    if (!Files.isDirectory(home)) {
      logger.warn("IDE home is not a folder: $home")
    }
  }
}
