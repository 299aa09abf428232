/*
 * Tests how test classes add beans to the Spring model and how TestBean and MockitoBean attributes
 * resolve. Beans are read through SpringModelUtils, so a test class gets its module's stereotype
 * beans. A test context configuration class also gets the beans its mock and spy overrides
 * declare. Factory methods come from the JAM element of each field, and names in annotation
 * attributes are checked through the references of the literal.
 */
package com.intellij.spring

import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiLiteral
import com.intellij.psi.PsiMethod
import com.intellij.spring.model.jam.testContexts.override.testBean.TestBeanField
import com.intellij.spring.model.utils.SpringModelUtils
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SpringTestBeansTest : TestApplication() {
  /**
   * Adds a file and returns its single class.
   */
  private fun classOf(module: com.intellij.openapi.module.Module, path: String, text: String): PsiClass =
    (module.addFile(path, text) as PsiJavaFile).classes.single()

  /**
   * Lists the name of every bean the class's model processes.
   */
  private fun beanNames(psiClass: PsiClass): List<String?> {
    val names = mutableListOf<String?>()
    SpringModelUtils.getInstance().getPsiClassSpringModel(psiClass).processAllBeans({ names += it.name; true }, false)
    return names
  }

  @Test
  fun `mocked and spied classes of a test become beans of its context`() {
    val module = springModule()
    module.addAnnotation("org.springframework.boot.test.context.SpringBootTest")
    // MockMailer is meta-annotated with MockitoBean(types = Mailer), so using it should add a
    // mailer bean.
    module.addAnnotation("shop.MockMailer", "org.springframework.test.context.bean.override.mockito.MockitoBean(types = shop.Mailer.class)")
    classOf(module, "src/main/java/shop/OrderService.java", "package shop; @org.springframework.stereotype.Service public class OrderService {}")
    val test = classOf(module, "src/test/java/shop/OrderTest.java", """
      package shop;
      import org.springframework.test.context.bean.override.mockito.*;
      @org.springframework.boot.test.context.SpringBootTest
      @MockitoBean(types = {Repo.class, PaymentClient.class})
      @MockitoSpyBeans({@MockitoSpyBean(types = Clock.class)})
      @MockMailer
      class OrderTest {}
    """)
    // PlainTest has a MockitoBean but no SpringBootTest, and it gets only the stereotype bean.
    val plain = classOf(module, "src/test/java/shop/PlainTest.java", "package shop; @org.springframework.test.context.bean.override.mockito.MockitoBean(types = Repo.class) class PlainTest {}")
    // The mocked types are added after the test classes. The model computes its beans lazily, so
    // these types already exist when beans are first asked for.
    listOf("Repo", "PaymentClient", "Clock", "Mailer").forEach { classOf(module, "src/main/java/shop/$it.java", "package shop; public class $it {}") }

    // OrderTest gets the stereotype bean orderService, repo and paymentClient from the type list,
    // clock from the nested spy container, and mailer from the meta-annotation.
    assertEquals(setOf("orderService", "repo", "paymentClient", "clock", "mailer"), beanNames(test).toSet())
    assertEquals(listOf("orderService"), beanNames(plain))
  }

  @Test
  fun `the factory method of a test bean is referenced as Class#method and by its plain name`() {
    val module = springModule()
    // Clocks has fixed() with no parameters and other(int a); the field named missing points at
    // the second one.
    classOf(module, "src/test/java/shop/Clocks.java", "package shop; public class Clocks { static Clock fixed() { return null; } static Clock other(int a) { return null; } }")
    val test = classOf(module, "src/test/java/shop/OrderTest.java", """
      package shop;
      import org.springframework.test.context.bean.override.convention.TestBean;
      class OrderTest {
        @TestBean(methodName = "shop.Clocks#fixed") Clock clock;
        @TestBean(methodName = "local") Clock other;
        @TestBean(methodName = "shop.Clocks#other") Clock missing;
        static Clock local() { return null; }
      }
    """)
    // In field order: qualified points at shop.Clocks#fixed, local at a method of the test class
    // itself, and missing at a method that takes a parameter.
    val (qualified, local, missing) = test.fields.map { TestBeanField.META.getJamElement(it) }

    assertEquals("fixed", qualified.factoryMethod?.name)
    assertEquals("local", local.factoryMethod?.name)
    // other takes an int, and no factory method is found for it.
    assertNull(missing.factoryMethod)

    val literal = (test.fields[0].getAnnotation("org.springframework.test.context.bean.override.convention.TestBean") as PsiAnnotation)
      .findDeclaredAttributeValue("methodName") as PsiLiteral
    // The literal "shop.Clocks#fixed" carries three references, to the package shop, the class
    // Clocks and the method fixed.
    val targets = literal.references.map { it.resolve() }
    assertEquals(listOf("shop", "Clocks", "fixed"), targets.map { (it as com.intellij.psi.PsiNamedElement).name })
    assertEquals("shop.Clocks", ((targets[2] as PsiMethod).containingClass)?.qualifiedName)
  }

  @Test
  fun `a bean name in a Mockito override refers to a bean of its types`() {
    val module = springModule()
    classOf(module, "src/main/java/shop/OrderService.java", "package shop; @org.springframework.stereotype.Service public class OrderService {}")
    classOf(module, "src/main/java/shop/Repo.java", "package shop; @org.springframework.stereotype.Repository public class Repo {}")
    val test = classOf(module, "src/test/java/shop/OrderTest.java", """
      package shop;
      import org.springframework.test.context.bean.override.mockito.MockitoBean;
      class OrderTest {
        @MockitoBean(name = "orderService", types = OrderService.class) Object service;
        @MockitoBean(name = "repo", types = OrderService.class) Object repo;
      }
    """)
    // Resolves the single reference in the name attribute of field i's MockitoBean.
    fun target(i: Int) = ((test.fields[i].annotations.single().findDeclaredAttributeValue("name") as PsiLiteral).references.single().resolve())

    assertEquals("OrderService", (target(0) as PsiClass).name)
    // The bean named repo has class Repo, not the listed type OrderService, so the name resolves
    // to nothing.
    assertNull(target(1))
  }
}
