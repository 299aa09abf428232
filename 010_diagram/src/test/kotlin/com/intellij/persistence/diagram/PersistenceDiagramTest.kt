/*
 * Checks the JPA diagram built for the unit that holds the entity Order. Before each test,
 * addEntities creates the module shop with a JPA facet and three sources: Customer and Order,
 * which refer to each other, and Address, an embeddable that Order uses. open() resolves Order's
 * file to a unit, builds the diagram and loads its data. nodes() and rows() then read the result
 * by node name. The second test turns off a content category before calling open().
 */
package com.intellij.persistence.diagram

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.facet.FacetManager
import com.intellij.jpa.facet.JpaFacet
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

@Suppress("UNCHECKED_CAST")
class PersistenceDiagramTest : TestApplication() {
  private val project by lazy { ProjectImpl(app, dir) }
  /**
   * The cast to Any item types lets the element manager accept the untyped nodes and items below;
   * the class-level suppression covers it.
   */
  private val provider by lazy { DiagramProvider.findByID("JPA") as DiagramProvider<Any> }

  @BeforeEach
  fun addEntities() {
    val module = ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project))
    FacetManager.getInstance(module).addFacet(JpaFacet(module))
    val files = mapOf(
      "Customer" to "@Entity public class Customer { @Id Long id; String name; @OneToMany(mappedBy = \"customer\") java.util.List<Order> orders; }",
      "Order" to "@Entity public class Order { @Id Long id; String number; @ManyToOne Customer customer; @Embedded Address address; }",
      "Address" to "@Embeddable public class Address { String city; }")
    // Each source gets the package line and a wildcard javax.persistence import ahead of its class
    // text, so that the annotations resolve.
    files.forEach { (name, text) -> PsiManagerImpl.getInstance(project).addFile("/shop/src/shop/$name.java", "package shop;\nimport javax.persistence.*;\n$text", module) }
  }

  /** The diagram that the host opens on the unit of the class Order. */
  private fun open(): DiagramBuilder {
    val order = PsiManagerImpl.getInstance(project).files.single { it.name == "Order.java" }
    // The data context answers only the PSI element key, with Order's file. The !! fails the test
    // when the element manager finds no unit in it.
    val unit = provider.elementManager.findInDataContext(DataContext { if (it == CommonDataKeys.PSI_ELEMENT.name) order else null })!!
    assertEquals("shop/shop", provider.vfsResolver.getQualifiedName(unit))
    // The update with data reload runs before the builder is returned, so dataModel already holds
    // the nodes and edges.
    return DiagramBuilder(project, provider, unit).also { it.queryUpdate().withDataReload().run() }
  }

  private fun DiagramBuilder.nodes() = (dataModel as DiagramDataModel<Any>).let { model -> model.nodes.associateBy { model.getNodeName(it) } }

  private fun DiagramBuilder.rows(node: DiagramNode<Any>) =
    provider.elementManager.getNodeItems(node).map { provider.elementManager.getItemName(it, presentationModel).toString() }

  @Test
  fun `the diagram of a unit shows its persistent objects, their rows and one edge per relation`() {
    val builder = open()
    val nodes = builder.nodes()
    assertEquals(setOf("shop.Customer", "shop.Order", "shop.Address"), nodes.keys)
    assertEquals(listOf("id", "name"), builder.rows(nodes.getValue("shop.Customer")))

    val edges = builder.dataModel.edges.groupBy { it.relationship.name }
    val relation = edges.getValue("RELATION").single()
    // The test does not fix the edge's direction, so it reads the labels by which end Customer is.
    // As source, upperSourceLabel must be 1 and upperTargetLabel must be *; otherwise the other
    // way round.
    val customerIsSource = relation.source == nodes["shop.Customer"]
    assertEquals("1", if (customerIsSource) relation.relationship.upperSourceLabel else relation.relationship.upperTargetLabel)
    assertEquals("*", if (customerIsSource) relation.relationship.upperTargetLabel else relation.relationship.upperSourceLabel)
    assertEquals(DiagramRelationshipInfo.STANDARD, relation.relationship.startArrow)
    assertEquals(DiagramRelationshipInfo.STANDARD, relation.relationship.endArrow)
    assertTrue(relation.name.endsWith("</table></body></html>"), relation.name)

    val embedding = edges.getValue("EMBEDDING").single()
    assertEquals(nodes["shop.Order"] to nodes["shop.Address"], embedding.source to embedding.target)
    assertEquals(DiagramRelationshipInfo.DIAMOND, embedding.relationship.startArrow)
  }

  @Test
  fun `with embeddables turned off an embeddable's rows are merged into its owner`() {
    // This disables the category at index 1 on the provider that open() uses; the test's name
    // calls it embeddables.
    provider.nodeContentManager.setCategoryEnabled(provider.nodeContentManager.contentCategories[1], false)
    val builder = open()
    val nodes = builder.nodes()
    assertEquals(setOf("shop.Customer", "shop.Order"), nodes.keys)
    // Address is no longer a node, and its city row sits in Order between id and number.
    assertEquals(listOf("id", "city", "number"), builder.rows(nodes.getValue("shop.Order")))
  }
}
