/*
 * Reads the @MockitoSpyBeans container on a test class: each annotation in its value attribute
 * becomes a MockitoSpyBeanClass built from that nested annotation.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans;

import com.intellij.jam.reflect.JamAnnotationAttributeMeta;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementRef;

import java.util.List;

/** The container annotation (@MockitoSpyBeans) of a test class: the overrides it holds. */
public class SpringJamMockitoSpyBeans {
  private static final JamAnnotationMeta CONTAINER = new JamAnnotationMeta("org.springframework.test.context.bean.override.mockito.MockitoSpyBeans");
  /**
   * Each nested annotation is read with MockitoSpyBeanClass.ANNO_META and wrapped around its PSI
   * element.
   */
  private static final JamAnnotationAttributeMeta.Collection<MockitoSpyBeanClass> VALUE =
    JamAttributeMeta.annoCollection("value", MockitoSpyBeanClass.ANNO_META, ref -> new MockitoSpyBeanClass(ref.getPsiElement()));
  public static final JamClassMeta<SpringJamMockitoSpyBeans> META = new JamClassMeta<>(null, SpringJamMockitoSpyBeans.class, SpringJamMockitoSpyBeans::new);

  /**
   * Only the class is kept; the container is found again on every call.
   */
  private final PsiClass myPsiClass;

  public SpringJamMockitoSpyBeans(PsiElementRef<PsiClass> ref) {
    myPsiClass = ref.getPsiElement();
  }

  public List<MockitoSpyBeanClass> getMockitoSpyBeans() {
    // Reads the container afresh, so edits to it show without rebuilding this object.
    return VALUE.getJam(CONTAINER.getAnnotationRef(myPsiClass));
  }
}
