package com.intellij.re

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasTableImpl
import com.intellij.database.psi.DbPsiFacade
import com.intellij.facet.FacetManager
import com.intellij.jpa.facet.JpaFacet
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.impl.source.PsiManagerImpl
import java.nio.file.Path

/**
 * A project with one JPA module whose unit maps to a database data source with the tables customers (id, name) and orders
 * (id, number, customer_id referencing customers.id).
 */
class ReTestProject(app: ApplicationImpl, dir: Path) {
  val project = ProjectImpl(app, dir)
  /**
   * The module, data source and package are all named shop, matching the paths used by entity()
   * and the tests.
   */
  val module = ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project))
  val dataSource = LocalDataSource("shop", "jdbc:postgresql://localhost:5432/shop").apply {
    tables += DasTableImpl("customers").column("id", "bigint", notNull = true).column("name", "varchar").primaryKey("id")
    // fk_orders_customer is the key that gives Order its many-to-one customer and Customer its
    // inverse orders in the tests.
    tables += DasTableImpl("orders").column("id", "bigint", notNull = true).column("number", "varchar", notNull = true)
      .column("customer_id", "bigint").primaryKey("id").foreignKey("fk_orders_customer", listOf("customer_id"), "customers", listOf("id"))
  }

  init {
    val facet = JpaFacet(module).also { FacetManager.getInstance(module).addFacet(it) }
    // The data source is registered with the project before the persistence unit is pointed at its
    // unique id.
    DbPsiFacade.getInstance(project).addDataSource(dataSource)
    // single() fails unless the new facet has exactly one persistence unit.
    facet.setDataSourceId(facet.persistenceUnits.single(), dataSource.uniqueId)
  }

  /** Adds the class [name] of the package shop with the body [body] (and JPA's annotations imported). */
  fun entity(name: String, table: String, body: String): PsiClass =
    (PsiManagerImpl.getInstance(project).addFile("/shop/src/shop/$name.java", "package shop;\n\nimport javax.persistence.*;\n\n" +
      "@Entity\n@Table(name = \"$table\")\npublic class $name {\n  @Id\n  private Long id;\n$body}\n", module) as PsiJavaFile).classes.single()
}
