/*
 * Builds the unit's subtree in the ORM structure. The unit node labels itself with the unit's own
 * presentable name and creates one leaf per entity whenever its children are requested.
 */
package com.intellij.jpa.jpb.model.orm.jpa.node

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.jpa.jpb.model.JpaIcons
import com.intellij.jpa.jpb.model.orm.ep.OrmNodeProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.structure.HSection
import com.intellij.openapi.project.Project

/** The node of a JPA unit in the ORM structure: the unit's name, and a leaf for each of its entities. */
open class JpaDefaultOrmUnitNode(project: Project, val ormUnit: OrmUnit, val presentationProvider: OrmNodeProvider) :
  HSection<OrmUnit>(project, ormUnit) {
  /**
   * Leaves are rebuilt from ormUnit.entities on each call, so they follow the unit's current
   * entity list.
   */
  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = ormUnit.entities.map { EntityNode(project, it) }

  override fun update(presentation: PresentationData) {
    presentation.presentableText = ormUnit.getOwnPresentableName()
  }

  private class EntityNode(project: Project, entity: OrmEntity) : HSection<OrmEntity>(project, entity) {
    /**
     * Entity leaves end the tree.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

    override fun update(presentation: PresentationData) {
      presentation.presentableText = value.name
      // The mapped-superclass check comes first, so an entity flagged as both mapped superclass
      // and embeddable shows the mapped-superclass icon. Every other entity gets the plain entity
      // icon.
      presentation.setIcon(if (value.isMappedSuperclass) JpaIcons.MappedSuperclass else if (value.isEmbeddable) JpaIcons.Embeddable
                           else AllIcons.Javaee.PersistenceEntity)
    }
  }
}
