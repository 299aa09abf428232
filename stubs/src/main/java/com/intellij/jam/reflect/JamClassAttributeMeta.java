// Stand-in for the host's JAM meta of a class attribute (X.class).
package com.intellij.jam.reflect;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElementRef;
import com.intellij.util.xml.GenericValue;

public abstract class JamClassAttributeMeta<JamType> extends JamAttributeMeta<JamType> {
  protected JamClassAttributeMeta(String name) {
    super(name);
  }

  public static class Single extends JamClassAttributeMeta<GenericValue<PsiClass>> {
    Single(String name) {
      super(name);
    }

    @Override
    public GenericValue<PsiClass> getJam(PsiElementRef<? extends PsiAnnotation> ref) {
      String name = getAttributeName();
      return new GenericValue<>() {
        private PsiClassObjectAccessExpression expression() {
          PsiAnnotation annotation = ref.getPsiElement();
          return annotation == null ? null : annotation.findDeclaredAttributeValue(name) instanceof PsiClassObjectAccessExpression e ? e : null;
        }

        @Override
        public PsiClass getValue() {
          PsiClassObjectAccessExpression expression = expression();
          return expression != null && expression.getOperand().getType() instanceof PsiClassType type ? type.resolve() : null;
        }

        @Override
        public String getStringValue() {
          PsiClassObjectAccessExpression expression = expression();
          return expression == null ? null : expression.getOperand().getType().getCanonicalText();
        }
      };
    }
  }

  /** An attribute of classes ({A.class, B.class} or A.class). */
  public static class Collection extends JamClassAttributeMeta<java.util.List<com.intellij.jam.JamClassAttributeElement>> {
    public Collection(String name) {
      super(name);
    }

    @Override
    public java.util.List<com.intellij.jam.JamClassAttributeElement> getJam(PsiElementRef<? extends PsiAnnotation> ref) {
      PsiAnnotation annotation = ref.getPsiElement();
      com.intellij.psi.PsiAnnotationMemberValue value = annotation == null ? null : annotation.findDeclaredAttributeValue(getAttributeName());
      com.intellij.psi.PsiAnnotationMemberValue[] values =
        value instanceof com.intellij.psi.PsiArrayInitializerMemberValue array ? array.getInitializers()
        : value == null ? new com.intellij.psi.PsiAnnotationMemberValue[0] : new com.intellij.psi.PsiAnnotationMemberValue[]{value};
      return java.util.Arrays.stream(values).map(com.intellij.jam.JamClassAttributeElement::new).toList();
    }
  }
}
