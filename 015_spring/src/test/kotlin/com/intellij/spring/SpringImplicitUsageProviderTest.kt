/*
 * Tests the Spring implicit usage providers, which keep fields, setters, classes and factory
 * methods from counting as unused. Each test adds source files to a module made by springModule,
 * with or without the Spring library, and then asks a provider directly. The Spring provider is
 * found by its simple class name among the registered ImplicitUsageProvider extensions, and the
 * testing provider by its type.
 */
package com.intellij.spring

import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiJavaFile
import com.intellij.spring.model.jam.testContexts.override.SpringTestingImplicitUsageProvider
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpringImplicitUsageProviderTest : TestApplication() {
  /**
   * These are getters, so the extension list is read again at each use.
   */
  private val providers get() = ExtensionPointName<ImplicitUsageProvider>("com.intellij.implicitUsageProvider").extensionList
  private val spring get() = providers.single { it.javaClass.simpleName == "SpringImplicitUsageProvider" }

  private val service = """
    package shop;
    import org.springframework.beans.factory.annotation.Autowired;
    public class OrderService {
      @Autowired private Repo repo;
      private Repo unused;
      public void setName(String name) {}
    }
  """

  @Test
  fun `an injected field is written and used by Spring, a plain one is not`() {
    val module = springModule()
    val aClass = (module.addFile("src/main/java/shop/OrderService.java", service) as PsiJavaFile).classes.single()

    // Fields come in declaration order: repo first, then unused.
    val (injected, plain) = aClass.fields
    assertTrue(spring.isImplicitUsage(injected))
    // An injected field counts as written as well as used.
    assertTrue(spring.isImplicitWrite(injected))
    assertFalse(spring.isImplicitUsage(plain))
  }

  @Test
  fun `without the Spring library an injected field is not used`() {
    val module = springModule(spring = false)
    val aClass = (module.addFile("src/main/java/shop/OrderService.java", service) as PsiJavaFile).classes.single()
    // Same source as above, but without the library even the @Autowired field is not used.
    assertFalse(spring.isImplicitUsage(aClass.fields.first()))
  }

  @Test
  fun `setters of XML bean classes and classes of spring factories are used, others are not`() {
    val module = springModule()
    // beans.xml declares a bean of class shop.OrderService, which makes its setter setName used.
    module.addFile("src/main/resources/beans.xml", """<beans><bean id="orders" class="shop.OrderService"/></beans>""")
    // The backslash and newline continue the value, so the auto-configuration key lists
    // shop.ShopAutoConfiguration.
    module.addFile("src/main/resources/META-INF/spring.factories",
                   "org.springframework.boot.autoconfigure.EnableAutoConfiguration=\\\n  shop.ShopAutoConfiguration")
    val aClass = (module.addFile("src/main/java/shop/OrderService.java", service) as PsiJavaFile).classes.single()
    val other = (module.addFile("src/main/java/shop/Other.java", "package shop; public class Other { public void setName(String n) {} }")
      as PsiJavaFile).classes.single()
    val factory = (module.addFile("src/main/java/shop/ShopAutoConfiguration.java", "package shop; public class ShopAutoConfiguration {}")
      as PsiJavaFile).classes.single()

    assertTrue(spring.isImplicitUsage(aClass.methods.single()))
    assertTrue(spring.isImplicitUsage(factory))
    // Other is named in neither file, so both its setter and the class stay unused.
    assertFalse(spring.isImplicitUsage(other.methods.single()))
    assertFalse(spring.isImplicitUsage(other))
  }

  @Test
  fun `mocked test fields and the static factory methods of test beans are used`() {
    val module = springModule()
    module.addAnnotation("org.springframework.test.context.bean.override.mockito.MockitoBean")
    // shop.Mock is meta-annotated with MockitoBean, which shows that meta-annotations count.
    module.addAnnotation("shop.Mock", "org.springframework.test.context.bean.override.mockito.MockitoBean")
    module.addAnnotation("org.springframework.test.context.bean.override.convention.TestBean")
    val test = (module.addFile("src/test/java/shop/OrderTest.java", """
      package shop;
      import org.springframework.test.context.bean.override.mockito.MockitoBean;
      import org.springframework.test.context.bean.override.convention.TestBean;
      class OrderTest {
        @MockitoBean Repo repo;
        @Mock Repo other;
        @TestBean Clock clock;
        Repo plain;
        static Clock clock() { return null; }
        static Clock plain() { return null; }
      }
    """) as PsiJavaFile).classes.single()
    val provider = providers.single { it is SpringTestingImplicitUsageProvider }

    // repo, other and clock carry MockitoBean, the meta-annotated Mock and TestBean. The fourth
    // field, plain, carries none.
    assertTrue(test.fields.take(3).all { provider.isImplicitUsage(it) })
    assertFalse(provider.isImplicitUsage(test.fields[3]))
    // clock() shares its name with the @TestBean field clock and is used. plain() only shares a
    // name with the unannotated field plain, so it is not used.
    assertTrue(provider.isImplicitUsage(test.methods[0]))
    assertFalse(provider.isImplicitUsage(test.methods[1]))
  }
}
