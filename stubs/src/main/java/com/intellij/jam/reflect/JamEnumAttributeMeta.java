// Stand-in for the host's JAM meta of an enum attribute (Type.CONSTANT or a statically imported CONSTANT).
package com.intellij.jam.reflect;

import com.intellij.jam.JamConverter;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElementRef;

public abstract class JamEnumAttributeMeta<E extends Enum<E>, JamType> extends JamAttributeMeta<JamType> {
  protected JamEnumAttributeMeta(String name) {
    super(name);
  }

  public static class Single<E extends Enum<E>> extends JamEnumAttributeMeta<E, JamStringAttributeElement<E>> {
    private final Class<E> enumClass;

    Single(String name, Class<E> enumClass) {
      super(name);
      this.enumClass = enumClass;
    }

    @Override
    public JamStringAttributeElement<E> getJam(PsiElementRef<? extends PsiAnnotation> ref) {
      return getJam(ref, null);
    }

    /** The attribute's constant, or [defaultValue] when it is not written or names no constant. */
    @SuppressWarnings("unchecked")
    public JamStringAttributeElement<E> getJam(PsiElementRef<? extends PsiAnnotation> ref, E defaultValue) {
      return new JamStringAttributeElement<>((PsiElementRef<PsiAnnotation>)ref, getAttributeName(), new JamConverter<>() {
        @Override
        public E fromString(String s, JamStringAttributeElement<E> context) {
          if (s == null) return defaultValue;
          String name = s.substring(s.lastIndexOf('.') + 1);
          for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) return constant;
          }
          return defaultValue;
        }
      });
    }
  }
}
