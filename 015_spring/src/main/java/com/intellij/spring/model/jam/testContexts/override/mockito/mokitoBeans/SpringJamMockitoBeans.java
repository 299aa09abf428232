/*
 * Reads the @MockitoBeans container on a test class: each annotation in its value attribute
 * becomes a MockitoBeanClass built from that nested annotation.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans;

import com.intellij.jam.reflect.JamAnnotationAttributeMeta;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementRef;

import java.util.List;

/** The container annotation (@MockitoBeans) of a test class: the overrides it holds. */
public class SpringJamMockitoBeans {
  private static final JamAnnotationMeta CONTAINER = new JamAnnotationMeta("org.springframework.test.context.bean.override.mockito.MockitoBeans");
  /**
   * Each nested annotation is read with MockitoBeanClass.ANNO_META and wrapped around its PSI
   * element.
   */
  private static final JamAnnotationAttributeMeta.Collection<MockitoBeanClass> VALUE =
    JamAttributeMeta.annoCollection("value", MockitoBeanClass.ANNO_META, ref -> new MockitoBeanClass(ref.getPsiElement()));
  public static final JamClassMeta<SpringJamMockitoBeans> META = new JamClassMeta<>(null, SpringJamMockitoBeans.class, SpringJamMockitoBeans::new);

  /**
   * Only the class is kept; the container is found again on every call.
   */
  private final PsiClass myPsiClass;

  public SpringJamMockitoBeans(PsiElementRef<PsiClass> ref) {
    myPsiClass = ref.getPsiElement();
  }

  public List<MockitoBeanClass> getMockitoBeans() {
    // Reads the container afresh, so edits to it show without rebuilding this object.
    return VALUE.getJam(CONTAINER.getAnnotationRef(myPsiClass));
  }
}
