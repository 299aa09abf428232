/*
 * Turns Mockito spy declarations on a test configuration class into implicit Spring beans,
 * following the same steps as the mock provider. getModels unions the spied classes from
 * getMockitoSpyBeans, which reads repeatable annotations and class-level semantic elements, with
 * those from the SpringJamMockitoSpyBeans.META container element. The resulting set feeds one
 * BeansSpringModel. That model maps the classes to beans lazily through mapMockitoSpyBeanClasses
 * and BeanService.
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
import com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans.CustomJamMockitoSpyBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans.MockitoSpyBeanClass;
import com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans.SpringJamMockitoSpyBeans;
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
 * Provides implicit beans for classes spied with Mockito bean overrides in test contexts.
 */
public class SpringMockitoSpyBeansProvider extends SpringTestingImplicitContextsProvider {

  @Override
  public @NotNull Collection<CommonSpringModel> getModels(@Nullable Module module, @NotNull ContextConfiguration configuration, @NotNull Set<String> activeProfiles) {
    // The test class behind the configuration is the source for both lookups.
    final PsiClass psiClass = configuration.getPsiElement();

    final Set<PsiClass> beans = new HashSet<>();
    // two ways of defining MockitoSpyBean

    // 1. repeatable annotation
    beans.addAll(getMockitoSpyBeanImplicitBeans(getMockitoSpyBeans(psiClass)));

    // 2. @MockitoSpyBean annotation
    final SpringJamMockitoSpyBeans mockitoSpyBeans = SpringJamMockitoSpyBeans.META.getJamElement(psiClass);
    // Without a container element only the classes found through the repeatable lookup remain.
    if (mockitoSpyBeans != null) {
      beans.addAll(getMockitoSpyBeanImplicitBeans(mockitoSpyBeans.getMockitoSpyBeans()));
    }

    // An empty set yields no model at all, so test contexts without spies get no extra bean model.
    if (beans.isEmpty()) return Collections.emptyList();
    // The lazy value defers creating and mapping the implicit beans until the model first needs
    // them; beans is not modified after capture.
    return Collections.singleton(new BeansSpringModel(
      module,
      NotNullLazyValue.lazy(() ->
                              BeanService.getInstance().mapSpringBeans(mapMockitoSpyBeanClasses(beans))
      )
    ));
  }

  private static @NotNull @Unmodifiable Set<SpringImplicitBean> mapMockitoSpyBeanClasses(Set<PsiClass> beans) {
    // Bean names come from the decapitalized simple class name, e.g. PaymentClient becomes
    // paymentClient; notNullize guards against a class whose getName returns null.
    return beans.stream()
      .map(aClass -> SpringImplicitBean.create("Mock Beans", aClass, StringUtil.decapitalize(StringUtil.notNullize(aClass.getName()))))
      .collect(Collectors.toSet());
  }

  public @NotNull @Unmodifiable List<MockitoBean> getMockitoSpyBeans(@NotNull PsiClass psiClass) {
    final List<MockitoBean> elements = new SmartList<>();
    final SemService service = SemService.getSemService(psiClass.getProject());

    // The fully qualified MockitoSpyBean name locates every occurrence on the class, and each
    // occurrence is mapped to its semantic element through the repeatable key.
    for (PsiAnnotation annotation : AnnotationUtil.findAnnotations(psiClass, Collections.singleton("org.springframework.test.context.bean.override.mockito.MockitoSpyBean"))) {
      ContainerUtil.addAllNotNull(elements, service.getSemElements(MockitoSpyBeanClass.REPEATABLE_ANNO_JAM_KEY, annotation));
    }

    // Semantic elements registered on the class under the custom key are added last; addAllNotNull
    // drops nulls from either lookup.
    ContainerUtil.addAllNotNull(elements, service.getSemElements(CustomJamMockitoSpyBean.JAM_KEY, psiClass));

    return elements;
  }

  private static @NotNull @Unmodifiable Set<PsiClass> getMockitoSpyBeanImplicitBeans(@NotNull List<? extends MockitoBean> mockitoSpyBeans) {
    // Collects the classes of every element into one set, removing classes repeated across
    // elements; no elements gives an empty set.
    return mockitoSpyBeans.stream().map(MockitoBean::getMockitoClasses).flatMap(Collection::stream).collect(Collectors.toSet());
  }
}
