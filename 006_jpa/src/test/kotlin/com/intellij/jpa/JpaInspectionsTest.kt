/*
 * Tests four JPA inspections against entities written as Java text. Each test builds a one-module
 * project with JpaTestProject and runs an inspection taken from its extension point. It first
 * checks that a well-formed counterpart file raises nothing, then checks the reported message and
 * fixes. Finally it applies a fix and either reruns the inspection or inspects the changed model
 * to prove the fix took effect. The last two tests bind a data source to the facet's only
 * persistence unit, or have the fix create and bind one.
 */
package com.intellij.jpa

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasTableImpl
import com.intellij.database.psi.DbPsiFacade
import com.intellij.jpa.highlighting.JpaDataSourceORMInspection
import com.intellij.jpa.inspections.JpaEntityListenerInspection
import com.intellij.jpa.inspections.JpaEntityListenerWarningsInspection
import com.intellij.jpa.inspections.JpaMissingIdInspection
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JpaInspectionsTest : TestApplication() {
  @Test
  fun `an entity without id is reported and its fix adds the id`() {
    // Each test builds its own project, so files added here never reach another test's inspection
    // run.
    val jpa = JpaTestProject(app, dir)
    val order = jpa.java("Order", """
      package shop;
      import javax.persistence.*;
      @Entity
      public class Order {
        private String number;
      }
    """.trimIndent())
    // Customer already has an @Id field and serves as the case that must not be reported.
    val customer = jpa.java("Customer", "package shop;\nimport javax.persistence.*;\n@Entity public class Customer { @Id private Long id; }")

    assertTrue(jpa.problems<JpaMissingIdInspection>(customer).isEmpty())
    val problem = jpa.problems<JpaMissingIdInspection>(order).single()
    assertEquals("Persistent entity 'Order' should have a primary key", problem.descriptionTemplate)

    // The only fix adds a field named id of type Long with @Id, as the next assertions check on
    // the same file.
    problem.fixes.single().applyFix(jpa.project, problem)

    // The false argument looks only at Order's own fields, not inherited ones.
    val id = order.classes.single().findFieldByName("id", false)!!
    assertEquals("java.lang.Long", id.type.canonicalText)
    assertTrue(id.hasAnnotation("javax.persistence.Id"))
    // Rerunning on the changed file proves the problem is gone rather than merely hidden.
    assertTrue(jpa.problems<JpaMissingIdInspection>(order).isEmpty())
  }

  @Test
  fun `a second callback of one type is reported and its fix removes the annotation`() {
    val jpa = JpaTestProject(app, dir)
    val order = jpa.java("Order", """
      package shop;
      import javax.persistence.*;
      @Entity
      public class Order {
        @Id Long id;
        @PrePersist void stamp() {}
        @PrePersist void check() {}
        @PostLoad void loaded() {}
      }
    """.trimIndent())

    // Two @PrePersist methods give one problem each with the same message, while the lone
    // @PostLoad gives none.
    val problems = jpa.problems<JpaEntityListenerInspection>(order)
    // distinct collapses the two identical messages, so this checks that every problem concerns
    // PrePersist.
    assertEquals(listOf("More than one 'PrePersist' callback method is defined in 'Order'"), problems.map { it.descriptionTemplate }.distinct())
    assertEquals(2, problems.size)

    // Fixing one problem removes one annotation, which leaves a single @PrePersist, so the other
    // problem disappears too.
    problems.first().fixes.single().applyFix(jpa.project, problems.first())

    assertTrue(jpa.problems<JpaEntityListenerInspection>(order).isEmpty())
  }

  @Test
  fun `a listener without callbacks is reported and its fix writes them`() {
    val jpa = JpaTestProject(app, dir)
    // Order names Audit as its listener, and Audit's prePersist method carries no callback
    // annotation.
    jpa.java("Order", "package shop;\nimport javax.persistence.*;\n@Entity @EntityListeners(Audit.class) public class Order { @Id Long id; }")
    val audit = jpa.java("Audit", "package shop;\npublic class Audit {\n  public void prePersist(Object o) {}\n}")
    // Stamp is its own listener and has an annotated @PostLoad method, so it must not be reported.
    val kept = jpa.java("Stamp", "package shop;\nimport javax.persistence.*;\n@Entity @EntityListeners(Stamp.class) public class Stamp { @Id Long id; @PostLoad void loaded() {} }")

    assertTrue(jpa.problems<JpaEntityListenerWarningsInspection>(kept).isEmpty())
    val problem = jpa.problems<JpaEntityListenerWarningsInspection>(audit).single()
    assertEquals("Entity listener class 'Audit' has no annotated callback methods", problem.descriptionTemplate)

    // The fix is applied with Audit open in a text editor.
    FileEditorManager.getInstance(jpa.project).openTextEditor(audit)
    problem.fixes.single().applyFix(jpa.project, problem)

    val listener = audit.classes.single()
    // Seven is one method per JPA lifecycle callback type. The existing prePersist counts as one,
    // and single() on the next line shows it was annotated rather than duplicated.
    assertEquals(7, listener.methods.size)
    assertNotNull(listener.findMethodsByName("prePersist", false).single().getAnnotation("javax.persistence.PrePersist"))
    assertNotNull(listener.findMethodsByName("postLoad", false).single().getAnnotation("javax.persistence.PostLoad"))
    assertTrue(jpa.problems<JpaEntityListenerWarningsInspection>(audit).isEmpty())
  }

  @Test
  fun `a table missing from the unit's data source is reported and its fix refreshes the data source`() {
    val jpa = JpaTestProject(app, dir)
    // The data source knows only the table customers with column ID of type BIGINT.
    val source = LocalDataSource("shop-db", "jdbc:h2:mem:shop").apply { tables += DasTableImpl("customers").column("ID", "BIGINT") }
    // Registers the source and assigns its unique id to the facet's single persistence unit, which
    // the inspection resolves tables against.
    jpa.facet.setDataSourceId(jpa.facet.persistenceUnits.single(), DbPsiFacade.getInstance(jpa.project).addDataSource(source).uniqueId)
    // The table orders is absent from the source, so this entity is expected to be reported.
    val order = jpa.java("Order", "package shop;\nimport javax.persistence.*;\n@Entity @Table(name = \"orders\") public class Order { @Id Long id; }")
    // Both the table customers and its column ID exist in the source, so this entity is expected
    // to be clean.
    val customer = jpa.java("Customer", "package shop;\nimport javax.persistence.*;\n@Entity @Table(name = \"customers\") public class Customer { @Id @Column(name = \"ID\") Long id; }")

    assertTrue(jpa.problems<JpaDataSourceORMInspection>(customer).isEmpty())
    val problem = jpa.problems<JpaDataSourceORMInspection>(order).single()
    assertEquals("Cannot resolve 'orders' in the data source", problem.descriptionTemplate)
    assertEquals(ProblemHighlightType.GENERIC_ERROR_OR_WARNING, problem.highlightType)
    // The order of the fixes matters, because the refresh is applied below by index 1.
    assertEquals(listOf("Assign data source to the persistence unit", "Refresh data source 'shop-db'"), problem.fixes.map { it.name })

    problem.fixes[1].applyFix(jpa.project, problem)

    // Applying the refresh fix synchronizes the data source exactly once.
    assertEquals(1, source.synchronizations)
  }

  @Test
  fun `with no data source the fix creates the one of application yml and assigns it to the unit`() {
    val jpa = JpaTestProject(app, dir)
    // No data source is registered here; only application.yml holds a datasource URL for the fix
    // to use.
    PsiManagerImpl.getInstance(jpa.project).addFile("/shop/src/main/resources/application.yml",
      "spring:\n  datasource:\n    url: jdbc:h2:mem:shop\n", jpa.module)
    val order = jpa.java("Order", "package shop;\nimport javax.persistence.*;\n@Entity @Table(name = \"orders\") public class Order { @Id Long id; }")
    val problem = jpa.problems<JpaDataSourceORMInspection>(order).single()
    // With no data source assigned, the first fix offered is the one that creates it.
    assertEquals("Create data source", problem.fixes.first().name)

    problem.fixes.first().applyFix(jpa.project, problem)

    // Exactly one data source must exist afterwards, carrying the yml URL and bound to the unit.
    val source = DbPsiFacade.getInstance(jpa.project).dataSources.single()
    assertEquals("jdbc:h2:mem:shop", source.delegate.url)
    assertEquals(source.uniqueId, jpa.facet.getDataSourceId(jpa.facet.persistenceUnits.single()))
  }
}
