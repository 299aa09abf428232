package com.intellij.spring.model.utils

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiClass
import com.intellij.spring.CommonSpringModel
import org.jetbrains.uast.UClass

/**
 * Spring's, JSR-330's and JSR-250's injection annotations, each under both the javax and the
 * jakarta package.
 */
private val INJECT_ANNOTATIONS = listOf("org.springframework.beans.factory.annotation.Autowired", "javax.inject.Inject", "jakarta.inject.Inject",
                                        "javax.annotation.Resource", "jakarta.annotation.Resource")

/** The model beans are autowired from. */
object SpringAutowireUtil {
  /** The Spring model of [psiClass]'s module, or null when the class lies in no module. */
  @JvmStatic
  fun getProcessingSpringModel(psiClass: PsiClass): CommonSpringModel? =
    ModuleUtilCore.findModuleForPsiElement(psiClass)?.let { SpringModelUtils.getInstance().getPsiClassSpringModel(psiClass) }
}

/** How a class has its beans injected. */
class SpringAutowireUtils {
  /** A field annotated to be injected. */
  fun hasFieldInjection(uClass: UClass): Boolean = uClass.javaPsi.fields.any { f -> INJECT_ANNOTATIONS.any { f.hasAnnotation(it) } }

  /** A setter annotated to be injected. */
  fun hasSetterInjection(uClass: UClass): Boolean =
    uClass.javaPsi.methods.any { m -> m.name.startsWith("set") && m.parameterList.parametersCount == 1 && INJECT_ANNOTATIONS.any { m.hasAnnotation(it) } }

  companion object {
    /**
     * One shared instance; the class holds no state.
     */
    private val INSTANCE = SpringAutowireUtils()

    @JvmStatic
    fun getInstance(): SpringAutowireUtils = INSTANCE
  }
}
