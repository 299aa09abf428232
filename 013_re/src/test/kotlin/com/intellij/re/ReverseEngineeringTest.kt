/*
 * Tests reverse engineering from a database to JPA entities on a ReTestProject: generating a whole
 * class from a table, keeping a same-named table of another schema out of the model, a column that
 * is both primary and foreign key, resolving an unmapped SQL type from a generated comment,
 * completion of unmapped columns, the columns dialog and the database-view action. The private
 * helpers build the entity model from the project's single data store and write it as one Java
 * class in the package shop. Most tests compare generated text, with whitespace collapsed by
 * field(), to expected source. Tests that answer a dialog set TestDialogManager, and resetDialogs
 * clears it after each test.
 */
package com.intellij.re

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.database.model.DasTableImpl
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbDataSourceImpl
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.jpa.jpb.model.orm.ep.OrmEntityWriter
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.liquibase.common.config.ReverseEngineeringConfig
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.pom.Navigatable
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.impl.source.PsiClassImpl
import com.intellij.psi.impl.source.PsiDirectoryImpl
import com.intellij.psi.impl.source.PsiWhiteSpaceImpl
import com.intellij.re.ui.ReColumnsDialog
import com.intellij.testFramework.TestApplication
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReverseEngineeringTest : TestApplication() {
  @AfterEach
  fun resetDialogs() {
    // Clears the dialog answer a test set, so a later test that opens a dialog does not get it.
    TestDialogManager.setTestDialog(null)
  }

  /**
   * single() fails the test unless the project has exactly one custom data store, and the cast
   * expects a relational store.
   */
  private fun ReTestProject.store() = DataSourceLoader.getInstance(project).customDataStores.single() as AbstractRdbmsStore

  /** The class [name] that the entity writer of JPA generates in the package shop from the table [table]. */
  private fun ReTestProject.generate(table: String): PsiClass {
    // The !! fails the test when the model has no entity for the table; the package is set before
    // writing because every expected source is in shop.
    val model = ReVirtualEntitiesModelHolder.getEntityModels(project, store(), JpaOrmFramework).getEntityForTableName(table)!!
    model.packageName = "shop"
    // The writer runs inside runBlocking so the test waits for its result, and exactly one Java
    // file with one top-level class is expected back.
    val files = runBlocking {
      OrmEntityWriter.getForFramework(JpaOrmFramework)!!.createEntity(model, PsiDirectoryImpl(project, "/shop/src/shop"), SourceLanguage.JAVA, true)
    }
    return (files.single() as PsiJavaFile).classes.single()
  }

  /** The text of the field [name] on one line. */
  private fun PsiClass.field(name: String): String = findFieldByName(name, false)!!.text.replace(Regex("\\s+"), " ")

  @Test
  fun `an entity is generated from a table with two columns and a foreign key`() {
    // The project's orders table has the columns id, number and customer_id, the last a foreign
    // key to customers, as the next test also asserts.
    val order = ReTestProject(app, dir).generate("orders")

    // The whole file is compared after trimming, so import order, the qualified java.lang types
    // and the order of the accessors are all part of the expected output.
    assertEquals("""
      package shop;

      import javax.persistence.Entity;
      import javax.persistence.Table;
      import javax.persistence.Id;
      import javax.persistence.Column;
      import javax.persistence.ManyToOne;
      import javax.persistence.JoinColumn;

      @Entity
      @Table(name = "orders")
      public class Order {
        @Id
        @Column(name = "id")
        private java.lang.Long id;
        @Column(name = "number", nullable = false)
        private java.lang.String number;
        @ManyToOne
        @JoinColumn(name = "customer_id", referencedColumnName = "id")
        private Customer customer;
        public java.lang.Long getId() {
          return id;
        }
        public void setId(java.lang.Long id) {
          this.id = id;
        }
        public java.lang.String getNumber() {
          return number;
        }
        public void setNumber(java.lang.String number) {
          this.number = number;
        }
        public Customer getCustomer() {
          return customer;
        }
        public void setCustomer(Customer customer) {
          this.customer = customer;
        }
      }
    """.trimIndent(), order.containingFile!!.text.trim())
  }

  @Test
  fun `a table of the same name in another schema stays apart from the one generated`() {
    val re = ReTestProject(app, dir)
    // A second orders table, in the schema archive and with other columns (id, closed), is added
    // beside the project's own.
    re.dataSource.tables += DasTableImpl("orders", "archive").column("id", "bigint", notNull = true).column("closed", "date").primaryKey("id")
    val model = ReVirtualEntitiesModelHolder.getEntityModels(re.project, re.store(), JpaOrmFramework)

    // The model for orders must still hold the original columns and attributes and not closed; the
    // foreign key column customer_id becomes the attribute customer.
    assertEquals(listOf("id", "number", "customer_id"), model.getRelationForTableName("orders")!!.columns.map { it.name })
    assertEquals(listOf("id", "number", "customer"), model.getEntityForTableName("orders")!!.attributes.map { it.name })
  }

  @Test
  fun `a primary key column that is also a foreign key gives an id attribute and a maps-id association`() {
    val re = ReTestProject(app, dir)
    // The only column of profiles is both its primary key and a foreign key to customers.id.
    re.dataSource.tables += DasTableImpl("profiles").column("customer_id", "bigint", notNull = true).primaryKey("customer_id")
      .foreignKey("fk_profiles_customer", listOf("customer_id"), "customers", listOf("id"))
    val profile = re.generate("profiles")

    // That one column yields two fields: a plain @Id field customerId and a customer association
    // that shares the id through @MapsId and is not optional.
    assertEquals("@Id @Column(name = \"customer_id\") private java.lang.Long customerId;", profile.field("customerId"))
    assertEquals("@MapsId @OneToOne(optional = false) @JoinColumn(name = \"customer_id\", referencedColumnName = \"id\") private Customer customer;",
                 profile.field("customer"))
  }

  @Test
  fun `following the link of a commented column, the Java type chosen becomes the field's type and the mapping of its SQL type`() {
    val re = ReTestProject(app, dir)
    re.dataSource.tables += DasTableImpl("areas").column("id", "bigint", notNull = true).column("shape", "geometry").primaryKey("id")
    val area = re.generate("areas")
    val comment = (area as PsiClassImpl).members.filterIsInstance<PsiComment>().single()
    val link = comment.references.single()
    assertEquals("TODO Define the target Java type for this column", link.rangeInElement.substring(comment.text))

    // The OK answer accepts the dialog that navigation opens; the assertions below expect
    // java.lang.String as the type chosen there.
    TestDialogManager.setTestDialog(TestDialog.OK)
    ((link.resolve() as PomTargetPsiElement).target as Navigatable).navigate(true)

    // After the choice the comment is gone, the field is a String with columnDefinition geometry,
    // and the postgres entry of the project configuration holds one mapping with
    // useColumnDefinition set.
    assertTrue(area.members.none { it is PsiComment })
    assertEquals("@Column(name = \"shape\", columnDefinition = \"geometry\") private java.lang.String shape;", area.field("shape"))
    val mapping = ReverseEngineeringConfig.getInstance(re.project).state.databaseInfos.single { it.dbmsId == "postgres" }.mappingTypes.single()
    assertEquals(listOf("geometry", "java.lang.String", true), listOf(mapping.sqlType, mapping.javaClass, mapping.useColumnDefinition))
    // A new generator for POSTGRES is expected to map the upper-case spelling GEOMETRY to String
    // through the stored mapping.
    assertEquals("java.lang.String", ReverseEngineeringGenerator(re.project, DbType.POSTGRES).getJavaType("GEOMETRY"))
  }

  @Test
  fun `completion in an entity offers the columns of its table that it does not map and inserts the chosen one`() {
    val re = ReTestProject(app, dir)
    val customer = re.entity("Customer", "customers", "")
    val order = re.entity("Order", "orders", "")
    // Exactly one contributor is expected on the completion extension point.
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList.single()
    /** The variants at a new line in the body of [entity], inserted there by [insert]. */
    fun complete(entity: PsiClass): Pair<List<LookupElement>, (LookupElement) -> Unit> {
      // A whitespace member holding a line break is added to the body and the caret is put at its
      // start, so completion runs at a fresh line; the returned function inserts an element at the
      // caret.
      val space = PsiWhiteSpaceImpl(re.project, "\n  ")
      (entity as PsiClassImpl).members += entity.adopt(space)
      val file = entity.containingFile!!
      val editor = EditorImpl(file).apply { caretModel.moveToOffset(space.textRange.startOffset) }
      val result = CompletionResultSet().also { contributor.fillCompletionVariants(CompletionParameters(space, space, file, editor, editor.caretModel.offset), it) }
      return result.elements to { element -> element.handleInsert(InsertionContext(file, editor, editor.caretModel.offset)) }
    }

    val (orderVariants, insertIntoOrder) = complete(order)
    // id is not offered, and the foreign key column gives both an association customer and a plain
    // customerId; the type text names the source table and column.
    assertEquals(listOf("number", "customer", "customerId"), orderVariants.map { it.lookupString })
    assertEquals("from orders.number", LookupElementPresentation().also { orderVariants[0].renderElement(it) }.typeText)
    // number and customer are inserted into Order before Customer is completed, so Customer's
    // variants can include orders, the inverse side of Order.customer, shown as mappedBy.
    insertIntoOrder(orderVariants[0])
    insertIntoOrder(orderVariants[1])
    val (customerVariants, insertIntoCustomer) = complete(customer)
    assertEquals(listOf("name", "orders"), customerVariants.map { it.lookupString })
    assertEquals("mappedBy Order.customer", LookupElementPresentation().also { customerVariants[1].renderElement(it) }.typeText)
    insertIntoCustomer(customerVariants[1])

    assertEquals("@Column(name = \"number\", nullable = false) private java.lang.String number;", order.field("number"))
    // The inserted association names its type as shop.Customer, not by the short name used in the
    // generated class of the first test.
    assertEquals("@ManyToOne @JoinColumn(name = \"customer_id\", referencedColumnName = \"id\") private shop.Customer customer;", order.field("customer"))
    assertEquals("@OneToMany(mappedBy = \"customer\") private java.util.Set<shop.Order> orders;", customer.field("orders"))
  }

  @Test
  fun `the columns dialog writes the checked columns into an entity that has no ORM entity`() {
    val re = ReTestProject(app, dir)
    val order = re.entity("Order", "orders", "")
    val dialog = ReColumnsDialog(re.project, order, JpaOrmFramework, null, re.dataSource.uniqueId)
    // Polls every 10 ms, for at most 10 seconds, until the dialog's table has columns; if none
    // arrive the assertions below fail.
    val deadline = System.currentTimeMillis() + 10_000
    while (dialog.dbColumnsTable.dbColumns.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    val columns = dialog.dbColumnsTable.dbColumns
    assertEquals(listOf("id", "number", "customer_id"), columns.map { it.name })
    // The first column, id, is disabled, and only the enabled columns are checked.
    assertFalse(columns.first().isEnabled)
    columns.filter { it.isEnabled }.forEach { it.isChecked = true }
    // A null attribute name is reported as '' by the validation, which is given an empty set; the
    // name is restored before the dialog is confirmed.
    columns[1].attributeName = null
    assertEquals(listOf("Column 'number': '' is not a valid attribute name"),
                 JpaReverseEngineeringHelper.getInstance(re.project).validateDbColumnNode(columns[1], mutableSetOf()).map { it.message })
    columns[1].attributeName = "number"

    TestDialogManager.setTestDialog(TestDialog.OK)
    // With OK preset, showing the dialog is expected to write the checked columns into Order and
    // the inverse orders field into Customer.java in the same directory.
    dialog.show()

    assertEquals("@Column(name = \"number\", nullable = false) private java.lang.String number;", order.field("number"))
    // The association written by the dialog is LAZY, unlike the one that completion inserts.
    assertEquals("@ManyToOne(fetch = javax.persistence.FetchType.LAZY) @JoinColumn(name = \"customer_id\", referencedColumnName = \"id\") " +
                 "private shop.Customer customer;", order.field("customer"))
    val customer = (order.containingFile.containingDirectory.findFile("Customer.java") as PsiJavaFile).classes.single()
    assertEquals("@OneToMany(mappedBy = \"customer\") private java.util.Set<shop.Order> orders;", customer.field("orders"))
  }

  @Test
  fun `the action on a table of the database view opens the columns dialog of its entity`() {
    val re = ReTestProject(app, dir)
    re.entity("Order", "orders", "")
    // The orders table is taken from the single data source of the database PSI and is put in the
    // data context under PSI_ELEMENT, together with the project.
    val table = (DbPsiFacade.getInstance(re.project).dataSources.single() as DbDataSourceImpl).getTables().single { it.name == "orders" }
    val data = mapOf(CommonDataKeys.PROJECT.name to re.project, CommonDataKeys.PSI_ELEMENT.name to table)
    // Each event reads the map by data key name and gets a new Presentation, so update() and
    // actionPerformed() see the same data but no shared presentation.
    fun event(place: String) = AnActionEvent({ data[it] }, Presentation(), place)
    val action = ActionManager.getInstance().getAction("ReEntityAttributeFromDb")
    val shown = mutableListOf<String>()
    // Every message shown is recorded and answered with a value other than Messages.OK.
    TestDialogManager.setTestDialog { shown += it; Messages.OK + 1 }

    val update = event("DatabaseViewPopup").also { action.update(it) }
    action.actionPerformed(event("DatabaseViewPopup"))

    assertTrue(update.presentation.isEnabledAndVisible)
    assertEquals("Add Entity Attributes from DB", update.presentation.text)
    // actionPerformed is expected to show exactly one message, with the text Entity Attributes
    // from DB.
    assertEquals(listOf("Entity Attributes from DB"), shown)
    val goTo = event("GoToAction").also { ActionManager.getInstance().getAction("NewReEntityAttributeFromDb").update(it) }
    // For the same data, NewReEntityAttributeFromDb is hidden in the GoToAction place.
    assertFalse(goTo.presentation.isEnabledAndVisible)
  }
}
