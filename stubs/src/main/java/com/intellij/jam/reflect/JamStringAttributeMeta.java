// Stand-in for the host's JAM meta of a string attribute.
package com.intellij.jam.reflect;

import com.intellij.jam.JamConverter;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElementRef;

public abstract class JamStringAttributeMeta<T, JamType> extends JamAttributeMeta<JamType> {
  protected JamStringAttributeMeta(String name) {
    super(name);
  }

  public static class Single<T> extends JamStringAttributeMeta<T, JamStringAttributeElement<T>> {
    public static final Single<String> NAME_STRING_VALUE_META = JamAttributeMeta.singleString("name");

    private final JamConverter<T> converter;

    Single(String name, JamConverter<T> converter) {
      super(name);
      this.converter = converter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public JamStringAttributeElement<T> getJam(PsiElementRef<? extends PsiAnnotation> ref) {
      return new JamStringAttributeElement<>((PsiElementRef<PsiAnnotation>)ref, getAttributeName(), converter);
    }
  }

  /** An attribute of strings ({"a", "b"} or "a"): an element per value. */
  public static class Collection<T> extends JamStringAttributeMeta<T, java.util.List<JamStringAttributeElement<T>>> {
    private final JamConverter<T> converter;

    Collection(String name, JamConverter<T> converter) {
      super(name);
      this.converter = converter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public java.util.List<JamStringAttributeElement<T>> getJam(PsiElementRef<? extends PsiAnnotation> ref) {
      PsiAnnotation annotation = ref.getPsiElement();
      com.intellij.psi.PsiAnnotationMemberValue value = annotation == null ? null : annotation.findDeclaredAttributeValue(getAttributeName());
      com.intellij.psi.PsiAnnotationMemberValue[] values =
        value instanceof com.intellij.psi.PsiArrayInitializerMemberValue array ? array.getInitializers()
        : value == null ? new com.intellij.psi.PsiAnnotationMemberValue[0] : new com.intellij.psi.PsiAnnotationMemberValue[]{value};
      return java.util.Arrays.stream(values)
        .map(v -> new JamStringAttributeElement<>((PsiElementRef<PsiAnnotation>)ref, getAttributeName(), converter, v)).toList();
    }
  }
}
