/*
 * Tests the Flyway actions against a project built in code: a module named shop with a Java source
 * root, a resource root and a JPA facet. Action events are built from a data context that answers
 * the project key with the project and any other key from the given pairs. Test dialogs supply the
 * user's answers and are reset after each test. The tests check where the new versioned migration
 * action is offered, that it creates and opens the next-numbered file, and that the diff action
 * writes SQL only once its preview is confirmed.
 */
package com.intellij.flyway

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasTableImpl
import com.intellij.database.psi.DbPsiFacade
import com.intellij.facet.FacetManager
import com.intellij.ide.IdeView
import com.intellij.jpa.facet.JpaFacet
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.impl.source.PsiDirectoryImpl
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FlywayActionsTest : TestApplication() {
  /**
   * Lazy, so the project is built on first use within each test instance; JUnit Jupiter creates a
   * new instance per test method by default.
   */
  private val project by lazy { ProjectImpl(app, dir) }
  /**
   * The module gets its roots and the JPA facet when it is first used, before any file is added to
   * it.
   */
  private val module by lazy {
    ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project)).also {
      ModuleRootManager.getInstance(it).addSourceRoot(JAVA, JavaSourceRootType.SOURCE)
      ModuleRootManager.getInstance(it).addSourceRoot(RESOURCES, JavaResourceRootType.RESOURCE)
      FacetManager.getInstance(it).addFacet(JpaFacet(it))
    }
  }
  /**
   * The db/migration folder under the resource root, which most events point at.
   */
  private val migrations: PsiDirectory by lazy { PsiDirectoryImpl(project, "$RESOURCES/db/migration") }

  @AfterEach
  fun resetDialogs() {
    // Without this reset, a dialog answer set in one test would reach the next.
    TestDialogManager.setTestDialog(null)
  }

  private fun addFile(path: String, text: String) = PsiManagerImpl.getInstance(project).addFile(path, text.trimIndent(), module)

  /**
   * Keys other than the project are looked up in the given pairs; a key that is not given returns
   * null.
   */
  private fun event(place: String, vararg data: Pair<String, Any>): AnActionEvent =
    AnActionEvent(DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else data.toMap()[id] }, Presentation(), place)

  private fun projectView(directory: PsiDirectory) = LangDataKeys.IDE_VIEW.name to object : IdeView {
    override fun getDirectories() = arrayOf(directory)
    override fun getOrChooseDirectory() = directory
  }

  /**
   * update() writes to the event's own presentation; the action counts as shown only when it is
   * both visible and enabled.
   */
  private fun visible(actionId: String, e: AnActionEvent): Boolean {
    ActionManager.getInstance().getAction(actionId)!!.update(e)
    return e.presentation.isVisible && e.presentation.isEnabled
  }

  @Test
  fun `the new versioned migration action shows in resource folders of a Flyway project, on entities and in the database view`() {
    // Before a Flyway class exists in the project, the action stays hidden even in the migrations
    // folder.
    assertFalse(visible("CreateFlywayVersioned", event("ProjectViewPopup", projectView(migrations))))
    // Adding org.flywaydb.core.Flyway to the sources is what turns the action on in the step
    // below.
    addFile("$JAVA/org/flywaydb/core/Flyway.java", "package org.flywaydb.core; public class Flyway {}")
    assertTrue(visible("CreateFlywayVersioned", event("ProjectViewPopup", projectView(migrations))))
    // A folder under the Java source root does not show the action.
    assertFalse(visible("CreateFlywayVersioned", event("ProjectViewPopup", projectView(PsiDirectoryImpl(project, "$JAVA/org")))))

    val address = addFile("$JAVA/shop/Address.java", "package shop; import javax.persistence.*; @Embeddable public class Address { String city; }")
    val order = addFile("$JAVA/shop/Order.java", "package shop; import javax.persistence.*; @Entity public class Order { @Id Long id; }")
    // An @Embeddable class is not an entity, so the action is hidden on it; the file's last child
    // is taken as its class.
    assertFalse(visible("CreateFlywayVersioned", event("ICON_NAVIGATION", CommonDataKeys.PSI_ELEMENT.name to address.children.last())))
    assertTrue(visible("CreateFlywayVersioned", event("ICON_NAVIGATION", CommonDataKeys.PSI_ELEMENT.name to order.children.last())))

    // In the database view, the action needs a data source as the selected element.
    assertFalse(visible("CreateFlywayVersioned", event("DatabaseViewPopup")))
    val dataSource = DbPsiFacade.getInstance(project).addDataSource(LocalDataSource("shop", "jdbc:postgresql://localhost/shop"))
    assertTrue(visible("CreateFlywayVersioned", event("DatabaseViewPopup", CommonDataKeys.PSI_ELEMENT.name to dataSource)))
  }

  @Test
  fun `a new versioned migration is created in the chosen folder with the next version and opened`() {
    // With V1 already in the folder, the next version is 2.
    addFile("$RESOURCES/db/migration/V1__init.sql", "create table t (id int);")
    // OK accepts the action's dialog with its default name, which leads to V2__new_migration.sql.
    TestDialogManager.setTestDialog(TestDialog.OK)

    ActionManager.getInstance().getAction("CreateFlywayVersioned")!!.actionPerformed(event("ProjectViewPopup", projectView(migrations)))

    val created = migrations.findFile("V2__new_migration.sql")!!
    // The created file must be the document open in the selected editor.
    assertEquals(created, (FileEditorManager.getInstance(project).selectedTextEditor!!.document as com.intellij.openapi.editor.impl.DocumentImpl).file)
  }

  @Test
  fun `the diff action writes the SQL that brings the data source to the JPA unit, only when the preview is confirmed`() {
    // Customer has email, which the table lacks, and orders has no table at all, so the diff holds
    // one ALTER and one CREATE.
    addFile("$JAVA/shop/Customer.java", """
      package shop;
      import javax.persistence.*;
      @Entity @Table(name = "customer") public class Customer { @Id Long id; String name; String email; @OneToMany(mappedBy = "customer") java.util.List<Order> orders; }
    """)
    addFile("$JAVA/shop/Order.java", """
      package shop;
      import javax.persistence.*;
      @Entity @Table(name = "orders") public class Order { @Id Long id; java.math.BigDecimal total; @ManyToOne Customer customer; }
    """)
    // The data source has only the customer table, with id and name.
    DbPsiFacade.getInstance(project).addDataSource(LocalDataSource("shop", "jdbc:postgresql://localhost/shop").apply {
      tables += DasTableImpl("customer").column("id", "bigint").column("name", "varchar(255)")
    })
    val action = ActionManager.getInstance().getAction("CreateDiffFlyway")!!

    // Exit code 1 cancels the preview dialog, and every other dialog gets 0, the OK code.
    TestDialogManager.setTestDialog { title -> if (title.startsWith("Flyway Migration Preview")) 1 else 0 }
    action.actionPerformed(event("ProjectViewPopup", CommonDataKeys.PSI_ELEMENT.name to migrations))
    // A cancelled preview writes no file.
    assertTrue(migrations.files.isEmpty())

    TestDialogManager.setTestDialog(TestDialog.OK)
    action.actionPerformed(event("ProjectViewPopup", CommonDataKeys.PSI_ELEMENT.name to migrations))
    // Each statement ends with its ; delimiter, one per line, and the text ends in a newline, as
    // toSql joins them.
    assertEquals("""
      ALTER TABLE customer ADD email VARCHAR(255);
      CREATE TABLE orders (id BIGINT NOT NULL, total DECIMAL(19, 2), customer_id BIGINT, CONSTRAINT orders_pkey PRIMARY KEY (id));

    """.trimIndent(), migrations.findFile("V1__diff.sql")!!.text)
  }

  /**
   * Root paths of the shop module, shared by the setup and the tests.
   */
  companion object {
    const val JAVA = "/shop/src/main/java"
    const val RESOURCES = "/shop/src/main/resources"
  }
}
