/*
 * Always applicable. Each call returns one new CustomDirectorySpringComponentContainer bound to
 * the project, whatever the context.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.create.SpringComponentContainerProvider

/**
 * Returns a single [CustomDirectorySpringComponentContainer] for the project.
 */
class CustomDirectorySpringComponentContainerProvider : SpringComponentContainerProvider {
  override fun isApplicable(context: SpringComponentContainerProvider.Context): Boolean = true

  override suspend fun getContainers(context: SpringComponentContainerProvider.Context): Collection<SpringComponentContainer> =
    listOf(CustomDirectorySpringComponentContainer(context.project))
}

/**
 * This shared top-level logger is internal to the module and is used by
 * CurrentFileSpringComponentContainerProvider's debug messages. It is keyed to
 * CustomDirectorySpringComponentContainer.
 */
internal val LOG: Logger = Logger.getInstance(CustomDirectorySpringComponentContainer::class.java)
