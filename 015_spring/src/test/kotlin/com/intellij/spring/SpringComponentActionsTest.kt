/*
 * Tests the New and Generate Spring component actions end to end. Each test builds an action event
 * whose data context holds the project and either an IDE view over a folder or an editor. update
 * checks whether the action is offered, actionPerformed runs it, and the test then rereads the
 * written PSI file. The checks cover the package taken from the folder, the annotation the
 * template adds, the bean name the Spring model sees, and the method a live template expands to.
 */
package com.intellij.spring

import com.intellij.ide.IdeView
import com.intellij.ide.actions.TestDialogBuilder
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.impl.source.PsiDirectoryImpl
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpringComponentActionsTest : TestApplication() {
  /**
   * The IDE view reports path as both its only directory and the chosen one. answers, when given,
   * supply the class name and template file the action uses.
   */
  private fun event(module: com.intellij.openapi.module.Module, path: String, answers: TestDialogBuilder.TestAnswers? = null): AnActionEvent {
    val directory = PsiDirectoryImpl(module.project, path)
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, module.project).add(LangDataKeys.IDE_VIEW, object : IdeView {
      override fun getDirectories() = arrayOf<com.intellij.psi.PsiDirectory>(directory)
      override fun getOrChooseDirectory() = directory
    })
      .add(TestDialogBuilder.TestAnswers.KEY, answers).build()
    return AnActionEvent(context, Presentation(), "ProjectViewPopup")
  }

  @Test
  fun `New Spring component creates the class from its template in the package of the folder`() {
    val module = springModule()
    val action = ActionManager.getInstance().getAction("Spring.Create.Component")
    // The folder under src/main/java decides the package: shop/orders gives shop.orders, as
    // checked below.
    val event = event(module, "/app/src/main/java/shop/orders", TestDialogBuilder.TestAnswers("OrderService", "Spring Service.java"))

    // update runs first because it sets the presentation the assertion reads; the action is only
    // performed after it is shown to be enabled.
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    val file = PsiManagerImpl.getInstance(module.project).findFile("/app/src/main/java/shop/orders/OrderService.java") as PsiJavaFile
    assertEquals("shop.orders", file.packageName)
    assertEquals("org.springframework.stereotype.Service", file.classes.single().annotations.single().qualifiedName)
    // The new class must also appear in the Spring model, as a bean named orderService for the
    // class OrderService.
    assertTrue(SpringTemplatesTest.beanNames(file.classes.single()).contains("orderService"))
  }

  @Test
  fun `New Spring component is not offered outside source roots, without Spring, nor for a name that is taken`() {
    val action = ActionManager.getInstance().getAction("Spring.Create.Component")
    // A module without the Spring library hides the action, even inside a Java source root.
    val noSpring = event(springModule(spring = false), "/app/src/main/java/shop")
    action.update(noSpring)
    assertFalse(noSpring.presentation.isEnabledAndVisible)

    val module = springModule()
    // /app/docs is not a source root, so the action is hidden there too.
    val outside = event(module, "/app/docs")
    action.update(outside)
    assertFalse(outside.presentation.isEnabledAndVisible)

    // OrderService already exists without annotations. Running the action with the same name must
    // leave that class unannotated, as the next assertion checks.
    module.addFile("src/main/java/shop/OrderService.java", "package shop; public class OrderService {}")
    action.actionPerformed(event(module, "/app/src/main/java/shop", TestDialogBuilder.TestAnswers("OrderService", "Spring Component.java")))
    assertNull((PsiManagerImpl.getInstance(module.project).findFile("/app/src/main/java/shop/OrderService.java") as PsiJavaFile).classes.single().annotations.firstOrNull())
  }

  @Test
  fun `Generate Spring component expands the chosen template's live template at the caret`() {
    val module = springModule()
    val file = module.addFile("src/main/java/shop/ShopConfig.java", """
      package shop;
      @org.springframework.context.annotation.Configuration
      public class ShopConfig {
        int port;
      }
    """)
    // Puts the caret right after "int port;" inside the class body, where the live template
    // expands.
    val editor = com.intellij.openapi.editor.impl.EditorImpl(file).apply { caretModel.moveToOffset(file.text.indexOf("int port;") + "int port;".length) }
    // The two Spring keys give the template, Bean, and the class name, Clock. The assertions below
    // expect a @Bean method named bean that returns Clock.
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, module.project).add(CommonDataKeys.EDITOR, editor)
      .add(CommonDataKeys.PSI_FILE, file).add(com.intellij.spring.model.actions.generate.SPRING_TEMPLATE_KEY, "Bean")
      .add(com.intellij.spring.model.actions.generate.SPRING_CLASS_NAME_KEY, "Clock").build()
    val event = AnActionEvent(context, Presentation(), "GenerateGroup")
    val action = ActionManager.getInstance().getAction("Spring.Generate.Component")

    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    // Rereads the file: its class must now hold exactly one method, the expanded one.
    val method = (PsiManagerImpl.getInstance(module.project).findFile(file.virtualFile.path) as PsiJavaFile).classes.single().methods.single()
    assertEquals("bean", method.name)
    assertEquals("Clock", method.returnType?.presentableText)
    assertEquals("org.springframework.context.annotation.Bean", method.annotations.single().qualifiedName)
  }
}
