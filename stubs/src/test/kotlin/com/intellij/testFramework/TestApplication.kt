package com.intellij.testFramework

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Starts the host stand-in as the launcher does for each test, with its home, config, system and log folders under [dir]. */
abstract class TestApplication {
  @TempDir
  lateinit var dir: Path
  lateinit var app: ApplicationImpl

  @BeforeEach
  fun startApplication() {
    for ((property, name) in listOf("idea.home.path" to "ide", "idea.config.path" to "config", "idea.system.path" to "system", "idea.log.path" to "log")) {
      System.setProperty(property, Files.createDirectories(dir.resolve(name)).toString())
    }
    app = ApplicationImpl.start(headless = true, unitTestMode = true)
  }

  @AfterEach
  fun disposeApplication() {
    Disposer.dispose(app)
  }
}
