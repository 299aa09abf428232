/*
 * Builds the project-tree node for a JPA ORM unit, extending the default unit node with an extra
 * child and icon. When the unit is a JpaOrmUnit whose identifying element is a POM target or XML
 * element, a leaf node for that element's containing file is appended to the inherited children.
 * The unit's icon is replaced by its persistence package's icon when one can be obtained.
 */
package com.intellij.jpa.orm.node

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.jpa.jpb.model.orm.ep.OrmNodeProvider
import com.intellij.jpa.jpb.model.orm.jpa.node.JpaDefaultOrmUnitNode
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.structure.HSection
import com.intellij.jpa.jpb.model.ui.structure.OrderSection
import com.intellij.jpa.orm.model.JpaOrmUnit
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlElement
import com.intellij.util.xml.ElementPresentationManager

class JpaOrmUnitNode(
  project: Project, ormUnit: OrmUnit, presentationProvider: OrmNodeProvider
) : JpaDefaultOrmUnitNode(project, ormUnit, presentationProvider) {
  /**
   * Any other unit type, or an identifying element of another PSI kind, yields just the inherited
   * children.
   */
  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    // Only units declared in a configuration file get a node for that file
    val persistenceXmlPomElement: PsiElement? = (ormUnit as? JpaOrmUnit)
      ?.identifyingElement
      ?.element
      ?.let { if (it is PomTargetPsiElement || it is XmlElement) it else null }
    val children: Collection<AbstractTreeNode<*>> = super.getChildrenImpl()
    if (persistenceXmlPomElement != null)
      // The plus operator returns a new collection with the file node last.
      return children + PersistenceUnitConfigurationFileNode(persistenceXmlPomElement)
    return children
  }

  override fun update(presentation: PresentationData) {
    // Runs first so the package icon below overrides the inherited one; without a package icon the
    // inherited icon stays.
    super.update(presentation)
    (ormUnit as? JpaOrmUnit)?.persistencePackage?.let {
      ElementPresentationManager.getIcon(it)?.let { presentation.setIcon(it) }
    }
  }

  /**
   * Leaf node whose children are always the empty list, labelled with the file's name.
   */
  private class PersistenceUnitConfigurationFileNode(val pomElement: PsiElement) :
    HSection<PsiElement>(pomElement.project, pomElement), OrderSection {

    private val children: Collection<AbstractTreeNode<out Any>> = emptyList()

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
      return children
    }

    override fun update(presentation: PresentationData) {
      pomElement.containingFile.let {
        presentation.setPresentableText(it.name)
        // Passes the read-status flag, so the icon also reflects whether the file is read-only.
        presentation.setIcon(it.getIcon(Iconable.ICON_FLAG_READ_STATUS))
      }
    }

    override fun getOrder(): Int = 1
  }
}
