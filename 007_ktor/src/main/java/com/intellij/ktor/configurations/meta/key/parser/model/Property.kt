/*
 * Deserializable key metadata whose type text is turned, on demand, into a PSI type paired with a
 * config access type. Parsed results live in a per-project concurrent map keyed by type text, so
 * each distinct string is parsed once until any PSI modification drops the whole cache.
 */
package com.intellij.ktor.configurations.meta.key.parser.model

import com.intellij.ktor.configurations.meta.key.parser.model.deserializer.DefaultValueDeserializer
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiType
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.IncorrectOperationException
import com.intellij.util.containers.ConcurrentFactoryMap
import kotlinx.serialization.Serializable

@Serializable
internal data class Property(
  val name: String,

  private val type: String? = null,
  val description: String? = null,
  private val sourceType: String? = null,

  @Serializable(DefaultValueDeserializer::class)
  val defaultValue: String? = null,
  val deprecation: Deprecation? = null
) {

  fun getPsiTypeToAccessType(project: Project): Pair<PsiType?, MetaConfigKey.AccessType?> {
    // Without declared type text there is nothing to parse, so the shared DUMMY_TYPE pair is
    // returned directly.
    if (type == null) return DUMMY_TYPE

    // One cached map per project, shared by every Property, so equal type strings reuse a single
    // parse.
    return CachedValuesManager.getManager(project).getCachedValue(project) {
      val elementFactory = JavaPsiFacade.getInstance(project).elementFactory
      CachedValueProvider.Result.create(
        ConcurrentFactoryMap.createMap { type: String ->
          try {
            // nested class names use '$', the type parser expects '.'
            val psiType = elementFactory.createTypeFromText(type.replace('$', '.'), null)
            psiType to MetaConfigKey.AccessType.forPsiType(psiType)
          }
          catch (e: IncorrectOperationException) {
            // Unparseable text maps to DUMMY_TYPE, and that result is cached too, so the failing
            // parse is not retried.
            DUMMY_TYPE
          }
        },
        PsiModificationTracker.MODIFICATION_COUNT
      )
    }[type] ?: error("cached types factory map got null value")
  }
}
