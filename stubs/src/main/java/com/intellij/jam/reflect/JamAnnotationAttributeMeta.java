// Stand-in for the host's JAM meta of an attribute that holds annotations (@Outer({@Inner, @Inner})).
package com.intellij.jam.reflect;

import com.intellij.pom.PomTarget;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiElementRef;
import com.intellij.util.Consumer;
import com.intellij.util.PairConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class JamAnnotationAttributeMeta<T, JamType> extends JamAttributeMeta<JamType> {
  protected final JamAnnotationMeta annotationMeta;

  protected JamAnnotationAttributeMeta(String name, JamAnnotationMeta annotationMeta) {
    super(name);
    this.annotationMeta = annotationMeta;
  }

  public JamAnnotationMeta getAnnotationMeta() {
    return annotationMeta;
  }

  public static class Collection<T> extends JamAnnotationAttributeMeta<T, List<T>> {
    private final Function<PsiElementRef<PsiAnnotation>, T> factory;
    private final List<PairConsumer<T, Consumer<PomTarget>>> pomTargetProducers = new ArrayList<>();

    Collection(String name, JamAnnotationMeta annotationMeta, Function<PsiElementRef<PsiAnnotation>, T> factory) {
      super(name, annotationMeta);
      this.factory = factory;
    }

    public Collection<T> addPomTargetProducer(PairConsumer<T, Consumer<PomTarget>> producer) {
      pomTargetProducers.add(producer);
      return this;
    }

    /** The model object of each annotation of the attribute that is the meta's annotation. */
    @Override
    public List<T> getJam(PsiElementRef<? extends PsiAnnotation> ref) {
      List<T> result = new ArrayList<>();
      PsiAnnotation annotation = ref.getPsiElement();
      PsiAnnotationMemberValue value = annotation == null ? null : annotation.findDeclaredAttributeValue(getAttributeName());
      PsiAnnotationMemberValue[] values = value instanceof PsiArrayInitializerMemberValue array ? array.getInitializers()
                                                                                               : value == null ? new PsiAnnotationMemberValue[0]
                                                                                                               : new PsiAnnotationMemberValue[]{value};
      for (PsiAnnotationMemberValue each : values) {
        if (each instanceof PsiAnnotation inner && annotationMeta.getAnnoName().equals(inner.getQualifiedName())) {
          result.add(factory.apply(PsiElementRef.real(inner)));
        }
      }
      return result;
    }

    /** The POM targets the producers give for [element]. */
    public List<PomTarget> getPomTargets(T element) {
      List<PomTarget> result = new ArrayList<>();
      for (PairConsumer<T, Consumer<PomTarget>> producer : pomTargetProducers) producer.consume(element, result::add);
      return result;
    }
  }
}
