package com.intellij.spring.runtime

import com.intellij.openapi.application.ApplicationManager

/** Makes the objects that describe a running application's beans and the resources that define them. */
interface SpringRuntimeResolverService {
  fun createResource(description: String, path: String): SpringRuntimeResource

  /**
   * Only id is required; the other parts may be unknown.
   */
  fun createBeanResolver(id: String, type: String?, name: String?, factoryMethodName: String?, resource: SpringRuntimeResource?): SpringRuntimeBeanResolver

  /** [path] without a leading "file:" and "//". */
  fun removeFileProtocol(path: String): String

  /** The path a resource description names ("URL [file:/a.xml]" gives "file:/a.xml"). */
  fun extractPath(description: String): String?

  companion object {
    @JvmStatic
    fun getInstance(): SpringRuntimeResolverService = ApplicationManager.getApplication().getService(SpringRuntimeResolverService::class.java)
  }
}

/** A resource a running application read beans from: its description and path. */
interface SpringRuntimeResource {
  val description: String
  val path: String
}

/**
 * A data class: equal when description and path are equal.
 */
data class SpringRuntimeResourceImpl(override val description: String, override val path: String) : SpringRuntimeResource

/** A bean of a running application: its id, type, name, factory method and the resource that defines it. */
interface SpringRuntimeBeanResolver {
  val id: String
  val type: String?
  val name: String?
  val factoryMethodName: String?
  val resource: SpringRuntimeResource?
}

/**
 * Equality compares all five values, resource included.
 */
data class SpringRuntimeBeanResolverImpl(override val id: String, override val type: String?, override val name: String?,
                                         override val factoryMethodName: String?, override val resource: SpringRuntimeResource?) :
  SpringRuntimeBeanResolver
