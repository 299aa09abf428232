package com.intellij.jpa

import com.intellij.jpa.inspections.JpaMissingIdInspection
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JpaInspectionsTest : TestApplication() {
  @Test
  fun `an entity without id is reported and its fix adds the id`() {
    val jpa = JpaTestProject(app, dir)
    val order = jpa.java("Order", """
      package shop;
      import javax.persistence.*;
      @Entity
      public class Order {
        private String number;
      }
    """.trimIndent())
    val customer = jpa.java("Customer", "package shop;\nimport javax.persistence.*;\n@Entity public class Customer { @Id private Long id; }")

    assertTrue(jpa.problems<JpaMissingIdInspection>(customer).isEmpty())
    val problem = jpa.problems<JpaMissingIdInspection>(order).single()
    assertEquals("Persistent entity 'Order' should have a primary key", problem.descriptionTemplate)

    problem.fixes.single().applyFix(jpa.project, problem)

    val id = order.classes.single().findFieldByName("id", false)!!
    assertEquals("java.lang.Long", id.type.canonicalText)
    assertTrue(id.hasAnnotation("javax.persistence.Id"))
    assertTrue(jpa.problems<JpaMissingIdInspection>(order).isEmpty())
  }
}
