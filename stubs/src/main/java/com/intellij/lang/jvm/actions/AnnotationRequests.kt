// Stand-in for the host's request of an annotation by qualified name.
package com.intellij.lang.jvm.actions

fun annotationRequest(fqn: String): AnnotationRequest = object : AnnotationRequest {
  override val qualifiedName: String = fqn
}
