package com.intellij.spring.boot.model

import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.Processor

/** Reads the keys that a kind of Spring Boot configuration file sets; `.properties` files here. */
class SpringBootModelConfigFileContributor private constructor(private val extension: String) {
  /** Hands each key of [file] to [processor] as (the key's element, its name) until the processor returns false. */
  fun processAllKeys(file: PsiFile, processor: Processor<Pair<*, *>>): Boolean =
    (file as? PropertiesFile)?.properties.orEmpty().all { processor.process(Pair.create(it.psiElement, it.key)) }

  companion object {
    /**
     * Only the properties kind is listed, and the extension must match exactly, so YAML,
     * "PROPERTIES" and every other extension get null.
     */
    private val CONTRIBUTORS = listOf(SpringBootModelConfigFileContributor("properties"))

    @JvmStatic
    fun getContributor(file: VirtualFile): SpringBootModelConfigFileContributor? = CONTRIBUTORS.firstOrNull { it.extension == file.extension }
  }
}
