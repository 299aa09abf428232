// Stand-in for the host's mapping of a model object to a type name and attributes, as the logical structure exports it.
package com.intellij.ide.structureView.logical.impl.mappers

interface LogicalModelMapperProvider<T> {
  fun type(t: T): String

  fun attributes(t: T): Map<String, Any>
}
