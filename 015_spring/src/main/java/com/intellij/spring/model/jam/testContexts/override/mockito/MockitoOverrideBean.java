/*
 * Base for a Mockito bean-override annotation on a class or field. Subclasses supply the
 * annotation reference, and the class reads that annotation's types attribute through the shared
 * TYPES_ATTR_META. It turns the attribute into resolved classes, then into class types. The nested
 * converter reuses those types to narrow which beans a name or value attribute may refer to.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito;

import com.intellij.jam.JamClassAttributeElement;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamClassAttributeMeta;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiType;
import com.intellij.semantic.SemKey;
import com.intellij.spring.model.SpringBeanPointer;
import com.intellij.spring.model.jam.converters.SpringBeanReferenceJamConverter;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MockitoOverrideBean<T extends PsiMember & PsiNamedElement> implements MockitoBean {

  /**
   * Subclasses register their annotation metadata under this key, which is nested under the
   * MockitoBean annotation key.
   */
  public static final SemKey<JamAnnotationMeta> JAM_ANNO_META_KEY = MOCKITO_BEAN_JAM_ANNOTATION_KEY.subKey("SpringJamMockitoBean");

  /**
   * The field and class element keys in the subclasses are built as sub-keys of this one.
   */
  public static final SemKey<MockitoOverrideBean> JAM_KEY = MOCKITO_BEAN_JAM_KEY.subKey("SpringJamMockitoBean");

  /**
   * Shared by subclasses, which each add it to their own annotation metadata.
   */
  protected static final JamClassAttributeMeta.Collection TYPES_ATTR_META = new JamClassAttributeMeta.Collection("types");

  public abstract PsiElementRef<PsiAnnotation> getPsiAnnotation();

  @Override
  public @Nullable PsiAnnotation getAnnotation() {
    // This is null when the reference no longer resolves to an annotation.
    return getPsiAnnotation().getPsiElement();
  }

  @Override
  public @NotNull List<PsiType> getTestingTypes() {
    // Each resolved class becomes a class type made by its project's element factory, in the same
    // order as in the attribute.
    return ContainerUtil.map(getMockitoClasses(), aClass ->
      JavaPsiFacade.getElementFactory(aClass.getProject()).createType(aClass));
  }

  @Override
  public @NotNull List<PsiClass> getMockitoClasses() {
    // Class values that do not resolve are dropped, so the list can be shorter than the attribute.
    List<JamClassAttributeElement> attributes = TYPES_ATTR_META.getJam(getPsiAnnotation());
    return attributes
      .stream()
      .map(JamClassAttributeElement::getValue)
      .filter(Objects::nonNull)
      .collect(Collectors.toCollection(SmartList::new));
  }

  /**
   * Resolves bean-name attributes of a Mockito annotation, with the candidate types limited by the
   * annotation's types attribute.
   */
  public static abstract class MockitoBeanBeanReferenceJamConverter extends SpringBeanReferenceJamConverter {

    protected MockitoBeanBeanReferenceJamConverter() {
    }

    /**
     * Finds the element that owns the attribute; a null result makes getBaseClasses use the
     * inherited answer.
     */
    protected abstract MockitoOverrideBean<?> getJamElement(JamStringAttributeElement<SpringBeanPointer<?>> context);

    @Override
    public Set<String> getBaseClasses(JamStringAttributeElement<SpringBeanPointer<?>> context) {
      MockitoOverrideBean<?> jamElement = getJamElement(context);
      if (jamElement != null) {
        // Keeps qualified names of class types that resolve. For example, types = {Foo.class,
        // Bar.class} gives the two class names. An empty types attribute gives an empty set, not
        // the inherited result.
        return jamElement.getTestingTypes().stream().filter(type -> type instanceof PsiClassType).map(type -> ((PsiClassType)type).resolve())
          .filter(Objects::nonNull).map(PsiClass::getQualifiedName).filter(Objects::nonNull).collect(Collectors.toSet());
      }

      return super.getBaseClasses(context);
    }
  }
}
