/*
 * Tests the Spring bean injection features in a small Spring module. Completion offers beans by
 * name, class or qualifier. The lookup-method generator, the autowire action and the create-bean
 * quick fix each rewrite Java source. Edits that may finish later are awaited with waitFor, which
 * polls the file's text until the expected fragment shows up. Each test builds its own module and
 * beans.
 */
package com.intellij.spring

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.microservices.jvm.completion.beans.BeanInjectionCompletionProvider
import com.intellij.microservices.jvm.inject.InjectionCommandContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.InjectionType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.createSmartPointer
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.spring.create.SpringComponentContainer
import com.intellij.spring.model.BeanService
import com.intellij.spring.model.actions.generate.autowire.SpringBeanPointerWrapper
import com.intellij.spring.model.highlighting.create.SpringUastCreateBeanService
import com.intellij.spring.model.highlighting.create.SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1
import com.intellij.spring.model.jam.stereotype.SpringMetaStereotypeComponent
import com.intellij.spring.model.utils.SpringModelUtils
import com.intellij.testFramework.TestApplication
import com.intellij.ui.UiInterceptors
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JList

class SpringInjectionTest : TestApplication() {
  /**
   * Adds two beans: OrderService, known by its class as orderService, and PaymentClient, named
   * "payments" with the qualifier "billing".
   */
  private fun beans(module: com.intellij.openapi.module.Module) {
    module.addFile("src/main/java/shop/OrderService.java", "package shop; @org.springframework.stereotype.Service public class OrderService {}")
    module.addFile("src/main/java/shop/PaymentClient.java", """
      package shop;
      @org.springframework.stereotype.Component("payments") @org.springframework.beans.factory.annotation.Qualifier("billing")
      public class PaymentClient {}
    """)
  }

  @Test
  fun `completion in a component offers the beans matching the prefix by name, class or qualifier`() {
    val module = springModule()
    beans(module)
    val controller = (module.addFile("src/main/java/shop/OrderController.java", "package shop; @org.springframework.stereotype.Controller public class OrderController {}")
      as PsiJavaFile).classes.single()

    // Builds a result set for the prefix, lets the provider fill it for the controller class, and
    // returns the lookup strings in the order added.
    fun complete(prefix: String) = CompletionResultSet(prefix).also { BeanInjectionCompletionProvider.addCompletions(controller, it) }.elements.map { it.lookupString }

    assertEquals(listOf("orderService"), complete("ord"))
    // A bean matched by its name is offered under its qualifier too, name first; "bil" below
    // matches only the qualifier and still yields both entries.
    assertEquals(listOf("payments", "billing"), complete("pay"))
    assertEquals(listOf("payments", "billing"), complete("bil"))
    // A prefix that matches no bean gives an empty list.
    assertEquals(emptyList<String>(), complete("xyz"))
  }

  @Test
  fun `the Lookup generator adds a lookup method and calls it in place of the bean name`() {
    val module = springModule()
    beans(module)
    val file = module.addFile("src/main/java/shop/OrderController.java", """
      package shop;
      @org.springframework.stereotype.Controller
      public class OrderController {
        void pay() {
          process("payments");
        }
      }
    """) as PsiJavaFile
    // Searches depth first and returns the first literal, which here is "payments"; it returns
    // null if the tree holds none.
    fun literal(e: com.intellij.psi.PsiElement): PsiLiteralExpression? = e as? PsiLiteralExpression ?: e.children.firstNotNullOfOrNull(::literal)
    // The caret sits just after the "payments" literal, the spot the generated call is meant to
    // replace.
    val editor = EditorImpl(file).apply { caretModel.moveToOffset(literal(file)!!.getTextRange().endOffset) }
    val uClass = file.classes.single().toUElementOfType<UClass>()!!
    val project = module.project
    val context = InjectionGeneratorContext(uClass, project, file, editor, InjectionCommandContext(project.service<SpringUastCreateBeanService>().cs, Any(), "lookup"))
    val paymentClient = SpringModelUtils.getInstance().getPsiClassSpringModel(uClass.javaPsi).let { model ->
      var found: com.intellij.spring.model.SpringBeanPointer<*>? = null
      // The processor returns true so the walk goes on over every bean, keeping the last one named
      // "payments"; the !! below fails if none matched.
      model.processAllBeans({ if (it.name == "payments") found = it; true }, false)
      found!!
    }
    val helper = SpringUastCreateBeanServiceAutowireBeanHelperClosure1x1(uClass.javaPsi.createSmartPointer(), "payments", context,
                                                                        SpringBeanPointerWrapper(paymentClient)) { SpringModelUtils.getInstance().getPsiClassSpringModel(uClass.javaPsi) }

    // LOOKUP_METHOD asks for a lookup method instead of a field or constructor parameter.
    helper.invoke(SpringBeanPointerWrapper(paymentClient), InjectionType.LOOKUP_METHOD)

    // The file is found again by path and polled until the bean name has been replaced by the
    // call; the whole text is kept for the checks below.
    val text = waitFor { PsiManagerImpl.getInstance(project).findFile(file.virtualFile.path)!!.text.takeIf { it.contains("process(lookupPayments())") } }
    assertTrue(text.contains("@org.springframework.beans.factory.annotation.Lookup(value = \"payments\")"), text)
    assertTrue(text.contains("public shop.PaymentClient lookupPayments() {"), text)
    assertTrue(text.contains("// Spring returns the PaymentClient bean here"), text)
    assertTrue(text.contains("return null;"), text)
  }
}

class SpringAutowireActionTest : TestApplication() {
  /** Runs Autowire in a controller that injects Audit already; its text once it holds [expected]. */
  private fun autowire(module: com.intellij.openapi.module.Module, expected: String): String {
    // Audit is injected already, so the action must leave it out of the beans it offers.
    module.addFile("src/main/java/shop/Audit.java", "package shop; @org.springframework.stereotype.Component public class Audit {}")
    val file = module.addFile("src/main/java/shop/OrderController.java", """
      package shop;
      @org.springframework.stereotype.Controller
      public class OrderController {
        @org.springframework.beans.factory.annotation.Autowired private Audit audit;
        void pay() {}
      }
    """) as PsiJavaFile
    // The caret sits at the start of pay(), inside the class body, which the autowire action needs
    // to act on.
    val editor = EditorImpl(file).apply { caretModel.moveToOffset(file.text.indexOf("void pay")) }
    // The data context holds only the editor; the action finds the file and project through it.
    val event = com.intellij.openapi.actionSystem.AnActionEvent(
      com.intellij.openapi.actionSystem.impl.SimpleDataContext.builder().add(com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR, editor).build(),
      com.intellij.openapi.actionSystem.Presentation(), "GenerateGroup")
    val action = com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction("Spring.Beans.Generate.Autowiring")

    // update must run first, and the action has to be enabled and visible before it is performed.
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    // The text is read under a read action and polled until the expected fragment appears.
    return waitFor { runReadAction { PsiManagerImpl.getInstance(module.project).findFile(file.virtualFile.path)!!.text }.takeIf { it.contains(expected) } }
  }

  @Test
  fun `the autowire action injects the first bean of its tree, leaving out the ones injected already`() {
    val module = springModule()
    module.addFile("src/main/java/shop/OrderService.java", "package shop; @org.springframework.stereotype.Service public class OrderService {}")
    module.addFile("src/main/java/shop/PaymentClient.java", "package shop; @org.springframework.stereotype.Component public class PaymentClient {}")

    // OrderService and PaymentClient are both new beans; OrderService is expected first in the
    // tree, so it is the one injected.
    val text = autowire(module, "@Autowired\n  private shop.OrderService orderService;")
    assertTrue(text.contains("@Autowired\n  private shop.OrderService orderService;"), text)
    // Only one bean is injected per run, so PaymentClient must not be added too.
    assertTrue(!text.contains("paymentClient"), text)
  }

  @Test
  fun `a prototype bean injected as an ObjectFactory field is autowired`() {
    val module = springModule()
    // With this setting, prototype-scoped beans are injected through an ObjectFactory rather than
    // directly.
    com.intellij.spring.settings.SpringInjectionSettings.getInstance(module.project).prototypeBeanInjectionType = InjectionType.OBJECT_FACTORY_METHOD
    module.addFile("src/main/java/shop/Cart.java",
                   "package shop; @org.springframework.stereotype.Component @org.springframework.context.annotation.Scope(\"prototype\") public class Cart {}")

    // The expected text is a field typed ObjectFactory of Cart, named after the bean.
    val text = autowire(module, "@Autowired\n  private org.springframework.beans.factory.ObjectFactory<shop.Cart> cart;")
    assertTrue(text.contains("@Autowired\n  private org.springframework.beans.factory.ObjectFactory<shop.Cart> cart;"), text)
  }
}

class SpringCreateBeanTest : TestApplication() {
  @Test
  fun `the create-bean fix on an unresolved name creates the service in the chosen container and autowires it`() {
    val module = springModule()
    val file = module.addFile("src/main/java/shop/OrderController.java", """
      package shop;
      @org.springframework.stereotype.Controller
      public class OrderController {
        void list() {
          orderService.findAll();
        }
      }
    """)
    // FIELD makes the created bean be injected as an @Autowired field.
    com.intellij.spring.settings.SpringInjectionSettings.getInstance(module.project).defaultBeanInjectionType = InjectionType.FIELD
    val editor = EditorImpl(file).apply { caretModel.moveToOffset(file.text.indexOf("orderService")) }
    val fixes = mutableListOf<com.intellij.codeInsight.intention.IntentionAction>()
    // The leaf at the caret is the identifier; its parent is the unresolved reference whose fixes
    // are collected.
    com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider.registerReferenceFixes(file.findElementAt(editor.caretModel.offset)!!.parent.reference!!) { fixes += it }
    // Exactly one collected fix must be available at the caret; single fails otherwise.
    val fix = fixes.single { it.isAvailable(module.project, editor, file) }
    assertEquals("Create OrderService service and inject it", fix.text)
    // Picks, in the container chooser list, the one entry whose text is "shop"; single fails if it
    // is missing or appears twice.
    UiInterceptors.register(object : UiInterceptors.UiInterceptor<JList<*>>(JList::class.java) {
      override fun doIntercept(component: JList<*>) {
        component.selectedIndex = (0 until component.model.size).single { (component.model.getElementAt(it) as SpringComponentContainer).presentation.containerText == "shop" }
      }
    })
    fix.invoke(module.project, editor, file)

    // The new class goes into the shop package of the module rooted at /app; polling waits until
    // the file exists.
    val created = waitFor { PsiManagerImpl.getInstance(module.project).findFile("/app/src/main/java/shop/OrderService.java") as PsiJavaFile? }
    // The created class has exactly one annotation, @Service.
    assertEquals("org.springframework.stereotype.Service", created.classes.single().annotations.single().qualifiedName)
    val text = waitFor { runReadAction { PsiManagerImpl.getInstance(module.project).findFile(file.virtualFile.path)!!.text }.takeIf { it.contains("@Autowired\n  private shop.OrderService orderService;") } }
    assertTrue(text.contains("@Autowired\n  private shop.OrderService orderService;"), text)
  }
}

/** The first non-null value of [value], polled for up to ten seconds. */
fun <T : Any> waitFor(value: () -> T?): T {
  // The deadline is ten seconds from the first call.
  val end = System.currentTimeMillis() + 10_000
  while (System.currentTimeMillis() < end) {
    // Returns at once on the first non-null value; the poll sleeps 20 ms between tries and blocks
    // the calling thread.
    value()?.let { return it }
    Thread.sleep(20)
  }
  // One last try after the deadline, so a value that turns up during the final sleep still counts;
  // otherwise it fails with an AssertionError.
  return value() ?: throw AssertionError("Nothing came in time")
}
