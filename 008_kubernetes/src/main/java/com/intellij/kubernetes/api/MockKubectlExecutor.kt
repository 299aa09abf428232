/*
 * Stands in for kubectl. Downloads pass the text of the configured CRD or OpenAPI file to the
 * callback. List calls return an empty list object for each entity, created on first use and
 * cached.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.project.Project

import io.kubernetes.client.common.KubernetesListObject

import java.nio.file.Files
import java.nio.file.Path

open class MockKubectlExecutor(project: Project) : KubectlExecutor(project) {

  private val listObjectsByEntity: MutableMap<KubernetesEntity<*, *>, KubernetesListObject> = mutableMapOf()
  var openApiPath: Path? = null
  var crdListPath: Path? = null

  override suspend fun downloadCustomResourceDefinitions(context: Context, onOutput: (String) -> Unit) {
    onOutput.invoke(Files.readString(crdListPath))
  }

  override suspend fun downloadOpenApi(context: Context, onOutput: (String) -> Unit) {
    onOutput.invoke(Files.readString(openApiPath))
  }

  override suspend fun <L : KubernetesListObject> list(context: Context, entity: KubernetesEntity<*, L>, namespace: String?): L? {
    // The list type needs a no-argument constructor. Later calls for the same entity return the
    // same instance, whatever the context or namespace.
    return listObjectsByEntity.computeIfAbsent(entity) { it.listType.java.getDeclaredConstructor().newInstance() } as L
  }
}
