// Stand-in for the host's request of an annotation by qualified name, with its attributes.
package com.intellij.lang.jvm.actions

fun annotationRequest(fqn: String): AnnotationRequest = object : AnnotationRequest {
  override val qualifiedName: String = fqn
}

fun annotationRequest(fqn: String, vararg attributes: AnnotationAttributeRequest): AnnotationRequest = object : AnnotationRequest {
  override val qualifiedName: String = fqn
  override val attributes: List<AnnotationAttributeRequest> = attributes.toList()
}

fun stringAttribute(name: String, value: String): AnnotationAttributeRequest =
  AnnotationAttributeRequest(name, "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
