// Stand-in for the host's logical structure: providers of a model object's child elements (extension point
// com.intellij.logicalStructure.elementsProvider).
package com.intellij.ide.structureView.logical

interface LogicalStructureElementsProvider<P, C> {
  fun getElements(parent: P): List<C>
}

/** Adds elements under a parent that another provider gives; they show under this provider's own node. */
interface ExternalElementsProvider<P, C> : LogicalStructureElementsProvider<P, C> {
  fun isApplicable(parent: P): Boolean = true
}
