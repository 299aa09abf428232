/*
 * Turns Mockito mock declarations on a test configuration class into implicit Spring beans.
 * getModels collects the mocked classes from two lookups: the semantic elements that
 * getMockitoBeans finds for the class, and the container element from SpringJamMockitoBeans.META.
 * Both lookups feed one set, so a class declared both ways counts once. The set is wrapped in a
 * single BeansSpringModel, and its beans are built through mapMockitoBeanClasses and BeanService
 * only when the model's lazy value is first read.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.providers;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.semantic.SemService;
import com.intellij.spring.CommonSpringModel;
import com.intellij.spring.contexts.model.BeansSpringModel;
import com.intellij.spring.model.BeanService;
import com.intellij.spring.model.SpringImplicitBean;
import com.intellij.spring.model.jam.testContexts.ContextConfiguration;
import com.intellij.spring.model.jam.testContexts.SpringTestingImplicitContextsProvider;
import com.intellij.spring.model.jam.testContexts.override.mockito.MockitoBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans.CustomJamMockitoBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans.MockitoBeanClass;
import com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans.SpringJamMockitoBeans;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Provides implicit beans for classes mocked with Mockito bean overrides in test contexts.
 */
public class SpringMockitoBeansProvider extends SpringTestingImplicitContextsProvider {

  @Override
  public @NotNull Collection<CommonSpringModel> getModels(@Nullable Module module, @NotNull ContextConfiguration configuration, @NotNull Set<String> activeProfiles) {
    // The configuration's PSI element is the test class whose annotations both lookups read.
    final PsiClass psiClass = configuration.getPsiElement();

    final Set<PsiClass> beans = new HashSet<>();
    // two ways of defining MockitoBean

    // 1. repeatable annotation
    beans.addAll(getMockitoBeanImplicitBeans(getMockitoBeans(psiClass)));

    // 2. @MockitoBean annotation
    final SpringJamMockitoBeans mockitoBeans = SpringJamMockitoBeans.META.getJamElement(psiClass);
    if (mockitoBeans != null) {
      // A null container element only skips this source; classes from the repeatable lookup are
      // kept.
      beans.addAll(getMockitoBeanImplicitBeans(mockitoBeans.getMockitoBeans()));
    }

    // With nothing mocked, no model is added to the test context rather than an empty one.
    if (beans.isEmpty()) return Collections.emptyList();
    // The lambda captures beans, which is not changed after this point, so the deferred mapping
    // sees exactly the classes collected above.
    return Collections.singleton(new BeansSpringModel(
      module,
      NotNullLazyValue.lazy(() ->
                              BeanService.getInstance().mapSpringBeans(mapMockitoBeanClasses(beans))
      )
    ));
  }

  private static @NotNull @Unmodifiable Set<SpringImplicitBean> mapMockitoBeanClasses(Set<PsiClass> beans) {
    // Each class gets a bean named by its decapitalized simple name, e.g. OrderService gives
    // orderService; notNullize keeps a null name away from decapitalize.
    return beans.stream()
      .map(aClass -> SpringImplicitBean.create("Mock Beans", aClass, StringUtil.decapitalize(StringUtil.notNullize(aClass.getName()))))
      .collect(Collectors.toSet());
  }

  public @NotNull @Unmodifiable List<MockitoBean> getMockitoBeans(@NotNull PsiClass psiClass) {
    final List<MockitoBean> elements = new SmartList<>();
    final SemService service = SemService.getSemService(psiClass.getProject());

    // Each occurrence of the repeatable annotation, found by its fully qualified name, is resolved
    // to its semantic element under the repeatable key.
    for (PsiAnnotation annotation : AnnotationUtil.findAnnotations(psiClass, Collections.singleton("org.springframework.test.context.bean.override.mockito.MockitoBean"))) {
      ContainerUtil.addAllNotNull(elements, service.getSemElements(MockitoBeanClass.REPEATABLE_ANNO_JAM_KEY, annotation));
    }

    // Elements attached to the class itself under the custom key are appended after the
    // per-annotation ones; addAllNotNull skips null entries from both.
    ContainerUtil.addAllNotNull(elements, service.getSemElements(CustomJamMockitoBean.JAM_KEY, psiClass));

    return elements;
  }

  private static @NotNull @Unmodifiable Set<PsiClass> getMockitoBeanImplicitBeans(@NotNull List<? extends MockitoBean> mockitoBeans) {
    // Flattens the classes of all elements into one set, so a class named by several elements
    // appears once; an empty list yields an empty set.
    return mockitoBeans.stream().map(MockitoBean::getMockitoClasses).flatMap(Collection::stream).collect(Collectors.toSet());
  }
}
