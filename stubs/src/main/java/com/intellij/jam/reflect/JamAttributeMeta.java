// Stand-in for the host's JAM attribute meta: how one attribute of an annotation is read into the model.
package com.intellij.jam.reflect;

import com.intellij.jam.JamConverter;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElementRef;

import java.util.function.Function;

public abstract class JamAttributeMeta<JamType> {
  private final String attributeName;

  protected JamAttributeMeta(String attributeName) {
    this.attributeName = attributeName;
  }

  public String getAttributeName() {
    return attributeName;
  }

  /** The attribute of the annotation [ref] points at, read into the model. */
  public abstract JamType getJam(PsiElementRef<? extends PsiAnnotation> ref);

  public static JamStringAttributeMeta.Single<String> singleString(String name) {
    return new JamStringAttributeMeta.Single<>(name, null);
  }

  public static <T> JamStringAttributeMeta.Single<T> singleString(String name, JamConverter<T> converter) {
    return new JamStringAttributeMeta.Single<>(name, converter);
  }

  public static JamStringAttributeMeta.Collection<String> collectionString(String name) {
    return new JamStringAttributeMeta.Collection<>(name, null);
  }

  public static <E extends Enum<E>> JamEnumAttributeMeta.Single<E> singleEnum(String name, Class<E> enumClass) {
    return new JamEnumAttributeMeta.Single<>(name, enumClass);
  }

  public static JamClassAttributeMeta.Single singleClass(String name) {
    return new JamClassAttributeMeta.Single(name);
  }

  public static <T> JamAnnotationAttributeMeta.Collection<T> annoCollection(String name, JamAnnotationMeta annotationMeta,
                                                                          Function<PsiElementRef<PsiAnnotation>, T> factory) {
    return new JamAnnotationAttributeMeta.Collection<>(name, annotationMeta, factory);
  }
}
