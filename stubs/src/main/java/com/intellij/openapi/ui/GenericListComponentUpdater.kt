// Stand-in for the host's updater of a list popup's items in the background.
package com.intellij.openapi.ui

interface GenericListComponentUpdater<T> {
  fun replaceModel(data: List<T>)
}
