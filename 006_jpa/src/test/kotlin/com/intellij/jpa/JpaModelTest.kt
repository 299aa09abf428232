/*
 * Tests the JPA model against small projects, each built from scratch with Java sources and often
 * an orm.xml. One test reads named native queries from annotations. Others run the manipulators
 * that rewrite entities, mostly on orm.xml and once on the annotation mappings, and check the XML,
 * Java and model they leave. The remaining tests check two things: how the logical structure shows
 * and navigates entities bound to a data source, and how a setParameter name resolves to a query
 * parameter. Each test makes its own JpaTestProject, so no state passes between them.
 */
package com.intellij.jpa

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasTableImpl
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.view.DbNavigationUtils
import com.intellij.ide.structureView.logical.model.LogicalModelPresentationProvider
import com.intellij.jam.reflect.JamAnnotationAttributeMeta
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.model.annotations.mapping.NamedQueryBaseImpl
import com.intellij.jpa.model.manipulators.JpaDomObjectManipulator
import com.intellij.jpa.model.manipulators.JpaObjectManipulatorBase
import com.intellij.jpa.model.xml.persistence.mapping.EntityMappings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.persistence.PersistenceHelper
import com.intellij.persistence.model.RelationshipType
import com.intellij.persistence.model.manipulators.PersistenceMappingsManipulator
import com.intellij.persistence.model.manipulators.PersistentObjectManipulator
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementRef
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiRecursiveElementVisitor
import com.intellij.psi.PsiTypes
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.psi.util.PropertyMemberType
import com.intellij.psi.xml.XmlFile
import com.intellij.testFramework.TestApplication
import com.intellij.util.xml.DomManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class JpaModelTest : TestApplication() {
  @Test
  fun `the entries of named native queries are modelled with their parameters`() {
    val jpa = JpaTestProject(app, dir)
    val order = jpa.java("Order", """
      package shop;
      import javax.persistence.*;
      @Entity
      @NamedQueries({@NamedQuery(name = "Order.all", query = "select o from Order o")})
      @NamedNativeQueries({@NamedNativeQuery(name = "Order.open", query = "select * from orders where state = :state and id > ?1")})
      public class Order { @Id Long id; }
    """.trimIndent())
    // single() fails unless the source holds exactly one class, and the !! fails if that class has
    // no NamedNativeQueries annotation.
    val annotation = order.classes.single().getAnnotation("javax.persistence.NamedNativeQueries")!!

    // The native-queries meta is expected to have one attribute, the collection of
    // NamedNativeQuery entries; casting to Collection lets getJam turn the annotation into one
    // model object per entry.
    val meta = NamedQueryBaseImpl.JAVAX_NAMED_NATIVE_QUERIES.attributeMetas.single() as JamAnnotationAttributeMeta.Collection<*>
    val query = meta.getJam(PsiElementRef.real(annotation)).single() as NamedQueryBaseImpl

    // The native entry must be modelled by the native subclass, not only by the common base, so
    // the separate NamedQueries annotation on the class plays no part here.
    assertTrue(query is NamedQueryBaseImpl.NativeImpl)
    assertEquals("Order.open", query.name.value)
    // The parameters come in order of appearance: the named ":state" is listed as "state", and the
    // positional "?1" as "1".
    assertEquals(listOf("state", "1"), query.queryParams.map { it.name })
  }

  @Test
  fun `the orm xml manipulator adds an attribute with its column and Java field`() {
    val jpa = JpaTestProject(app, dir)
    val order = jpa.java("Order", "package shop;\npublic class Order {\n}")
    // The orm.xml maps shop.Order to the table "orders", while the Java class still has no fields,
    // so any field checked below must have been written by the manipulator.
    val xml = PsiManagerImpl.getInstance(jpa.project).addFile("/shop/src/META-INF/orm.xml",
      "<entity-mappings><entity class=\"shop.Order\"><table name=\"orders\"/></entity></entity-mappings>", jpa.module) as XmlFile
    val entity = DomManager.getDomManager(jpa.project).getRootElement(xml, EntityMappings::class.java).getEntities().single()
    // The column belongs to "order_lines", not to the entity's "orders" table, so the expected
    // table attribute shows that the column's own table is written. notNull = true is expected to
    // come out as nullable="false".
    val column = DasTableImpl("order_lines").column("TOTAL", "NUMERIC", precision = 10, scale = 2, notNull = true).columns.single()

    // The registry picks the manipulator from the DOM entity's type; the cast below relies on it
    // being the orm.xml one.
    val manipulator = PersistenceHelper.getHelper().manipulatorsRegistry.getManipulator(entity, PersistentObjectManipulator::class.java)
    (manipulator as JpaDomObjectManipulator).addAttribute("total", PsiTypes.doubleType(), PropertyMemberType.FIELD, listOf(column))

    val basic = xml.rootTag.findFirstSubTag("entity")!!.findFirstSubTag("attributes")!!.findFirstSubTag("basic")!!
    assertEquals("total", basic.getAttributeValue("name"))
    val columnTag = basic.findFirstSubTag("column")!!
    // associateWith reads each attribute, giving null for a missing one, so one map comparison
    // checks all five values and also that none is absent.
    assertEquals(mapOf("name" to "TOTAL", "table" to "order_lines", "nullable" to "false", "precision" to "10", "scale" to "2"),
                 listOf("name", "table", "nullable", "precision", "scale").associateWith { columnTag.getAttributeValue(it) })
    // The manipulator also adds a Java field whose type is the PsiType passed in, a primitive
    // double.
    assertEquals("double", order.classes.single().findFieldByName("total", false)!!.type.canonicalText)
  }

  @Test
  fun `the orm xml manipulator writes a required many-to-one relation as not optional`() {
    val jpa = JpaTestProject(app, dir)
    jpa.java("Order", "package shop;\npublic class Order {\n}")
    jpa.java("Customer", "package shop;\npublic class Customer {\n}")
    val xml = PsiManagerImpl.getInstance(jpa.project).addFile("/shop/src/META-INF/orm.xml",
      "<entity-mappings><entity class=\"shop.Order\"/><entity class=\"shop.Customer\"/></entity-mappings>", jpa.module) as XmlFile
    // The destructuring takes the entities in document order, so order is shop.Order and customer
    // is shop.Customer.
    val (order, customer) = DomManager.getDomManager(jpa.project).getRootElement(xml, EntityMappings::class.java).getEntities()

    val manipulator = PersistenceHelper.getHelper().manipulatorsRegistry.getManipulator(order, PersistentObjectManipulator::class.java)
    (manipulator as JpaDomObjectManipulator).addRelationshipAttribute(customer, RelationshipType.MANY_TO_ONE, null, "customer", null, false, false,
                                                                      null, emptyList(), PropertyMemberType.FIELD)

    // findFirstSubTag("entity") is the Order entity, the one the relation was added to; the !!
    // calls fail if no attributes or many-to-one element was created.
    val manyToOne = xml.rootTag.findFirstSubTag("entity")!!.findFirstSubTag("attributes")!!.findFirstSubTag("many-to-one")!!
    assertEquals("false", manyToOne.getAttributeValue("optional"))
  }

  @Test
  fun `the orm xml manipulator's transient action writes a transient element, not a basic one`() {
    val jpa = JpaTestProject(app, dir)
    jpa.java("Order", "package shop;\npublic class Order {\n}")
    val xml = PsiManagerImpl.getInstance(jpa.project).addFile("/shop/src/META-INF/orm.xml",
      "<entity-mappings><entity class=\"shop.Order\"/></entity-mappings>", jpa.module) as XmlFile
    val order = DomManager.getDomManager(jpa.project).getRootElement(xml, EntityMappings::class.java).getEntities().single()

    val manipulator = PersistenceHelper.getHelper().manipulatorsRegistry.getManipulator(order, PersistentObjectManipulator::class.java)
    // single with a predicate fails unless exactly one create action is named "Transient"; the
    // cast exposes myInfo, which holds the name the action writes.
    val action = manipulator.createActions.single { it.actionName == "Transient" } as JpaObjectManipulatorBase.MyJpaAttributeAction<*>
    // The name must be set before invokeAction, which reads it when it writes the element.
    action.myInfo.name = "cache"
    action.invokeAction(mutableListOf())

    val attributes = xml.rootTag.findFirstSubTag("entity")!!.findFirstSubTag("attributes")!!
    assertEquals("cache", attributes.findFirstSubTag("transient")?.getAttributeValue("name"))
    // Checks that the transient action writes only the transient element and does not also add a
    // basic one.
    assertNull(attributes.findFirstSubTag("basic"))
  }

  @Test
  fun `an entity of the module's orm xml reaches its manipulator, whose action adds the attribute to the file`() {
    val jpa = JpaTestProject(app, dir)
    jpa.java("Order", "package shop;\npublic class Order {\n}")
    val xml = PsiManagerImpl.getInstance(jpa.project).addFile("/shop/src/META-INF/orm.xml",
      "<entity-mappings><entity class=\"shop.Order\"/></entity-mappings>", jpa.module) as XmlFile
    // The mapping file is reached through the facet's single persistence unit rather than
    // DomManager, so the orm.xml added just above must already belong to that unit.
    val mappings = jpa.facet.persistenceUnits.single().modelHelper.getMappingFiles(EntityMappings::class.java).single().value

    val manipulator = PersistenceHelper.getHelper().manipulatorsRegistry.getManipulator(mappings.getEntities().single(), PersistentObjectManipulator::class.java)
    // The test relies on the first create action being the one that writes a basic element, as the
    // assertion below expects.
    val action = manipulator.createActions.first() as JpaObjectManipulatorBase.MyJpaAttributeAction<*>
    action.myInfo.name = "number"
    action.invokeAction(mutableListOf())

    // Each !! fails if the entity, attributes or basic element is missing.
    assertEquals("number", xml.rootTag.findFirstSubTag("entity")!!.findFirstSubTag("attributes")!!.findFirstSubTag("basic")!!.getAttributeValue("name"))
  }

  @Test
  fun `the annotation mappings' manipulator adds a mapped superclass and an embeddable to the unit's model`() {
    val jpa = JpaTestProject(app, dir)
    // The directory of Order's file is the folder in which the new classes are created.
    val folder = jpa.java("Order", "package shop;\nimport javax.persistence.*;\n@Entity public class Order { @Id Long id; }").containingDirectory
    // These are the mappings read from annotations, not from an orm.xml.
    val mappings = jpa.facet.annotationEntityMappings
    val manipulator = PersistenceHelper.getHelper().manipulatorsRegistry.getManipulator(mappings, PersistenceMappingsManipulator::class.java)

    val base = manipulator.addSuperclass(folder, jpa.facet.persistenceUnits.single(), "shop.BaseEntity")
    val address = manipulator.addEmbeddable(folder, jpa.facet.persistenceUnits.single(), "shop.Address")

    // Order is an entity, so the superclass and embeddable lists each hold exactly the one object
    // the manipulator returned.
    assertEquals(listOf(base), mappings.modelHelper.persistentSuperclasses)
    assertEquals(listOf(address), mappings.modelHelper.persistentEmbeddables)
  }

  @Test
  fun `the structure shows an entity with the table it maps and a click on the table navigates to it`() {
    val jpa = JpaTestProject(app, dir)
    // The data source has a single table, "orders", which is the name Order's @Table refers to.
    val source = LocalDataSource("shop-db", "jdbc:h2:mem:shop").apply { tables += DasTableImpl("orders") }
    // The unit is bound to the data source by its uniqueId, so the entity's table name can be
    // matched against the data source's tables.
    jpa.facet.setDataSourceId(jpa.facet.persistenceUnits.single(), DbPsiFacade.getInstance(jpa.project).addDataSource(source).uniqueId)
    jpa.java("Order", "package shop;\nimport javax.persistence.*;\n@Entity @Table(name = \"orders\") public class Order { @Id Long id; }")
    jpa.java("Base", "package shop;\nimport javax.persistence.*;\n@MappedSuperclass public class Base { @Id Long id; }")
    // The units include the mapped superclass Base as well as the entity, since both are looked up
    // among these entities below.
    val entities = OrmUnitsProvider.getForFramework(JpaOrmFramework)!!.getUnits(jpa.module).single().entities

    // The extension point must have exactly one registered provider; the cast is unchecked because
    // the extension list is typed as Any.
    @Suppress("UNCHECKED_CAST")
    val provider = ExtensionPointName<Any>("com.intellij.logicalStructure.presentationProvider").extensionList.single()
      as LogicalModelPresentationProvider<OrmEntity>
    val order = entities.single { it.name == "Order" }
    // An entity bound to a table is shown as three fragments: its name, " maps ", and the table
    // name.
    assertEquals(listOf("Order", " maps ", "orders"), provider.getColoredText(order).map { it.text })
    // A mapped superclass has no table, so a marker fragment takes the place of the " maps " and
    // table pair.
    assertEquals(listOf("Base", " @MappedSuperclass"), provider.getColoredText(entities.single { it.name == "Base" }).map { it.text })

    // The click index selects a fragment: index 1, " maps ", navigates nowhere and completes with
    // false. get fails with a timeout if no answer comes within five seconds.
    assertEquals(false, provider.handleClick(order, 1).get(5, TimeUnit.SECONDS))
    // Index 2 is the table name, whose click navigates and completes with true.
    assertEquals(true, provider.handleClick(order, 2).get(5, TimeUnit.SECONDS))
    // The navigation stores the table it selected in the project's user data under SELECTED.
    assertEquals("orders", jpa.project.getUserData(DbNavigationUtils.SELECTED)!!.name)
  }

  @Test
  fun `the parameter name in setParameter refers to the parameter of the query, written or named`() {
    val jpa = JpaTestProject(app, dir)
    val file = jpa.java("Person", """
      package shop;
      import javax.persistence.*;
      @Entity
      @NamedQuery(name = "Person.byName", query = "select p from Person p where p.name = :name")
      public class Person {
        @Id Long id;
        String name;
        EntityManager em;
        void find(String n) {
          em.createQuery("select p from Person p where p.id = :id and p.name = :name").setParameter("id", 1L).setParameter("name", n);
          Query named = em.createNamedQuery("Person.byName");
          named.setParameter("name", n);
        }
      }
    """.trimIndent())
    // Collects, in document order, the literals whose value is "name": the first setParameter
    // argument of the chained call and the one on the named query.
    val names = mutableListOf<PsiLiteralExpression>()
    file.accept(object : PsiRecursiveElementVisitor() {
      override fun visitElement(element: PsiElement) {
        // Other literals such as "id" or "Person.byName" are skipped, and the attribute name in
        // @NamedQuery(name = ...) is not a literal at all.
        if (element is PsiLiteralExpression && element.value == "name") names += element
        // Calling super keeps the visitor walking down into child elements; without it only the
        // file element would be seen.
        super.visitElement(element)
      }
    })

    // Each literal must carry exactly one parameter reference, and it must resolve; single and !!
    // fail otherwise.
    val parameters = names.map { name -> name.references.filterIsInstance<JpaQueryParameterReferenceProvider.ParameterReference>().single().resolve()!! }
    assertEquals(listOf(":name", ":name"), parameters.map { it.text })
    // The file holding each resolved parameter has the text of its own query: the first comes from
    // the createQuery literal, the second from the @NamedQuery found by its name.
    assertEquals(listOf("select p from Person p where p.id = :id and p.name = :name", "select p from Person p where p.name = :name"),
                 parameters.map { it.containingFile.text })
  }
}
