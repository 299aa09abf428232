/*
 * Supplies, for a logical config group that has a prefix, the metadata keys under that prefix
 * which the group does not already list as children. Each key becomes a property model carrying
 * its default value and a smart pointer to its declaration. isApplicable must pass before
 * getElements is called, since getElements relies on the prefix being non-null.
 */
package com.intellij.spring.boot.application.structure

import com.intellij.ide.presentation.Presentation
import com.intellij.ide.structureView.logical.ExternalElementsProvider
import com.intellij.psi.SmartPointerManager
import com.intellij.spring.boot.application.metadata.SpringBootApplicationMetaConfigKeyManager
import com.intellij.spring.boot.model.logical.ApplicationConfigLogicalGroup
import com.intellij.spring.boot.model.logical.ApplicationConfigPropertyLogicalModel

/**
 * [ApplicationDefaultPropertiesElementsProvider] provides the [ApplicationConfigPropertyLogicalModel]s known
 * for the module and prefix of an [ApplicationConfigLogicalGroup] that are not yet among its children.
 */
@Presentation(provider = ApplicationDefaultPropertiesPresentationProvider::class)
internal class ApplicationDefaultPropertiesElementsProvider : ExternalElementsProvider<ApplicationConfigLogicalGroup, ApplicationConfigPropertyLogicalModel> {

  /**
   * Groups without a prefix are excluded here, which is what lets getElements assert the prefix
   * with !!.
   */
  override fun isApplicable(parent: ApplicationConfigLogicalGroup): Boolean = parent.prefix != null

  override fun getElements(parent: ApplicationConfigLogicalGroup): List<ApplicationConfigPropertyLogicalModel> {
    // Child names are relative, so each is joined to the prefix to match full key names; for
    // example, prefix "server" and child "port" give "server.port".
    val existingKeys = parent.children.map { "${parent.prefix}.${it.name}" }.toSet()
    // Each !! throws a NullPointerException if the prefix is null or the manager returns null for
    // the group.
    return SpringBootApplicationMetaConfigKeyManager.getInstance()
      .getAllKeysForGroup(parent.module, parent.prefix!!)!!
      .filterNot { existingKeys.contains(it.name) }
      .map { ApplicationConfigPropertyLogicalModel(it.name, it.defaultValue, SmartPointerManager.createPointer(it.declaration)) }
  }
}
