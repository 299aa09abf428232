/*
 * Presents an association attribute in the logical structure view, acting as both presentation and
 * mapper. The node is named after the attribute and shown with the persistence entity icon. Its
 * colored text is the attribute name in bold, followed in gray by the name of the entity the
 * association points to.
 */
package com.intellij.jpa.orm.structure

import com.intellij.ide.structureView.logical.impl.mappers.LogicalModelMapperProvider
import com.intellij.ide.structureView.logical.model.LogicalModelPresentationProvider
import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.orm.structuretw.OrmEntityAssociationAttribute
import com.intellij.ui.SimpleTextAttributes
import java.util.concurrent.CompletableFuture
import javax.swing.Icon

/** The presentation of an association attribute in the logical structure: its name and the entity it leads to. */
internal class OrmEntityAttributeLogicalModelNavigatablePresentationProvider :
  LogicalModelPresentationProvider<OrmEntityAssociationAttribute>(), LogicalModelMapperProvider<OrmEntityAssociationAttribute> {

  override fun getName(t: OrmEntityAssociationAttribute): String = t.name

  override fun getIcon(t: OrmEntityAssociationAttribute): Icon = AllIcons.Javaee.PersistenceEntity

  /**
   * An attribute customer pointing at entity Customer shows as a bold "customer" followed by a
   * gray " Customer"; the leading space separates the two fragments.
   */
  override fun getColoredText(t: OrmEntityAssociationAttribute): MutableList<PresentableNodeDescriptor.ColoredFragment> =
    mutableListOf(PresentableNodeDescriptor.ColoredFragment(t.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES),
                  PresentableNodeDescriptor.ColoredFragment(" ${t.entity.name}", SimpleTextAttributes.GRAYED_ATTRIBUTES))

  /**
   * Clicks are never handled: the future completes at once with false, whichever fragment was hit.
   */
  override fun handleClick(t: OrmEntityAssociationAttribute, fragmentIndex: Int): CompletableFuture<Boolean> = CompletableFuture.completedFuture(false)

  /**
   * A framework named JPA gives the type "JPA Association".
   */
  override fun type(t: OrmEntityAssociationAttribute): String = "${t.ormFramework.name} Association"

  /**
   * Only the name is exposed, in a new map on each call.
   */
  override fun attributes(t: OrmEntityAssociationAttribute): HashMap<String, Any> = hashMapOf("name" to t.name)
}
