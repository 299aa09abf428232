/*
 * Models JPA named queries and named native queries, in both the javax and jakarta annotation
 * namespaces, as JAM elements backed by a single PSI annotation. The static metas describe the
 * shared attributes (name, query, resultClass) and the plural container annotations, whose "value"
 * array is wrapped element by element as NamedImpl or NativeImpl. An instance stores only the
 * annotation and re-reads each attribute through the metas on every call. getPomTarget and
 * getIdentifyingPsiElement decide what a reference to the query resolves to, and equality rests on
 * the annotation plus the concrete subclass.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.JamElement;
import com.intellij.jam.JamPomTarget;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.jam.reflect.JamAnnotationArchetype;
import com.intellij.jam.reflect.JamAnnotationAttributeMeta;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamClassAttributeMeta;
import com.intellij.jam.reflect.JamStringAttributeMeta;
import com.intellij.jpa.model.common.persistence.JavaeePersistenceConstants;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.common.persistence.mapping.NamedNativeQuery;
import com.intellij.jpa.model.common.persistence.mapping.NamedQuery;
import com.intellij.jpa.util.JpaUtil;
import com.intellij.persistence.model.PersistenceQuery;
import com.intellij.persistence.model.PersistenceQueryParam;
import com.intellij.pom.PomTarget;
import com.intellij.pom.references.PomService;
import com.intellij.psi.DelegatePsiTarget;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.util.Consumer;
import com.intellij.util.xml.GenericValue;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class NamedQueryBaseImpl extends CommonModelElement.PsiBase implements PersistenceQuery, JamElement {
  /**
   * Class-valued attribute read by getResultClass; a missing attribute yields whatever empty value
   * the meta produces rather than an exception here.
   */
  public static final JamClassAttributeMeta.Single QUERY_RESULT_META = JamAttributeMeta.singleClass("resultClass");
  public static final JamStringAttributeMeta.Single<String> QUERY_VALUE_META = JamAttributeMeta.singleString("query");

  /**
   * One archetype serves all four single-query metas, so named and native annotations expose
   * exactly the same three attributes through the same meta objects.
   */
  public static final JamAnnotationArchetype QUERY_ANNO_ARCHETYPE = new JamAnnotationArchetype()
    .addAttribute(JamStringAttributeMeta.Single.NAME_STRING_VALUE_META)
    .addAttribute(QUERY_VALUE_META)
    .addAttribute(QUERY_RESULT_META);

  // NamedQuery
  public static final JamAnnotationMeta JAVAX_NAMED_QUERY = new JamAnnotationMeta(JavaeePersistenceConstants.NAMED_QUERY_ANNO.javax(), QUERY_ANNO_ARCHETYPE);
  public static final JamAnnotationMeta JAKARTA_NAMED_QUERY = new JamAnnotationMeta(JavaeePersistenceConstants.NAMED_QUERY_ANNO.jakarta(), QUERY_ANNO_ARCHETYPE);

  /**
   * Each nested annotation in the container's "value" array becomes a NamedImpl, and the producer
   * reports that element's own getPomTarget, so queries declared inside the container are found as
   * targets just like standalone ones.
   */
  public static final JamAnnotationAttributeMeta.Collection<NamedImpl> JAVAX_NAMED_QUERIES_VALUE_META = JamAttributeMeta.annoCollection("value",
                                                                                                                                      JAVAX_NAMED_QUERY,
                                                                                                                                      (annotation) -> new NamedImpl(annotation))
    .addPomTargetProducer((psi, consumer) -> consumer.consume(psi.getPomTarget()));

  /**
   * Jakarta twin of the collection above; both must stay in step, since the same query class may
   * be written in either namespace.
   */
  public static final JamAnnotationAttributeMeta.Collection<NamedImpl> JAKARTA_NAMED_QUERIES_VALUE_META = JamAttributeMeta.annoCollection("value",
                                                                                                                                        JAKARTA_NAMED_QUERY,
                                                                                                                                        (annotation) -> new NamedImpl(annotation))
    .addPomTargetProducer((psi, consumer) -> consumer.consume(psi.getPomTarget()));

  /**
   * The container annotation carries only the "value" collection; its nested elements reuse
   * QUERY_ANNO_ARCHETYPE through JAVAX_NAMED_QUERY.
   */
  public static final JamAnnotationMeta JAVAX_NAMED_QUERIES = new JamAnnotationMeta(JpaAnnotationConstants.NAMED_QUERIES_ANNO.javax())
    .addAttribute(JAVAX_NAMED_QUERIES_VALUE_META);

  public static final JamAnnotationMeta JAKARTA_NAMED_QUERIES = new JamAnnotationMeta(JpaAnnotationConstants.NAMED_QUERIES_ANNO.jakarta())
    .addAttribute(JAKARTA_NAMED_QUERIES_VALUE_META);

  // NamedNativeQuery
  public static final JamAnnotationMeta JAVAX_NAMED_NATIVE_QUERY = new JamAnnotationMeta(JavaeePersistenceConstants.NAMED_NATIVE_QUERY_ANNO.javax(),
                                                                                         QUERY_ANNO_ARCHETYPE);
  public static final JamAnnotationMeta JAKARTA_NAMED_NATIVE_QUERY = new JamAnnotationMeta(JavaeePersistenceConstants.NAMED_NATIVE_QUERY_ANNO.jakarta(),
                                                                                           QUERY_ANNO_ARCHETYPE);

  /**
   * Same pattern as the named-query collections, but elements are wrapped as NativeImpl so callers
   * can tell native SQL queries apart by type.
   */
  public static final JamAnnotationAttributeMeta.Collection<NativeImpl> JAVAX_NAMED_NATIVE_QUERIES_VALUE_META = JamAttributeMeta.annoCollection(
    "value", JAVAX_NAMED_NATIVE_QUERY, (annotation) -> new NativeImpl(annotation))
    .addPomTargetProducer((psi, consumer) -> consumer.consume(psi.getPomTarget()));

  public static final JamAnnotationAttributeMeta.Collection<NativeImpl> JAKARTA_NAMED_NATIVE_QUERIES_VALUE_META =
    JamAttributeMeta.annoCollection("value", JAKARTA_NAMED_NATIVE_QUERY, (annotation) -> new NativeImpl(annotation))
      .addPomTargetProducer((psi, consumer) -> consumer.consume(psi.getPomTarget()));

  public static final JamAnnotationMeta JAVAX_NAMED_NATIVE_QUERIES = new JamAnnotationMeta(JpaAnnotationConstants.NAMED_NATIVE_QUERIES_ANNO.javax())
    .addAttribute(JAVAX_NAMED_NATIVE_QUERIES_VALUE_META);

  public static final JamAnnotationMeta JAKARTA_NAMED_NATIVE_QUERIES = new JamAnnotationMeta(JpaAnnotationConstants.NAMED_NATIVE_QUERIES_ANNO.jakarta())
    .addAttribute(JAKARTA_NAMED_NATIVE_QUERIES_VALUE_META);

  /**
   * The whole element is derived from this annotation; it is set once in the constructor and is
   * the only state used by equals and hashCode.
   */
  protected final PsiAnnotation myPsiAnnotation;

  @Override
  public PsiElement getIdentifyingPsiElement() {
    // The target comes from getPomTarget, so an unnamed query resolves to its annotation, while a
    // named one resolves through its JAM name target.
    return PomService.convertToPsi(getPsiElement().getProject(), getPomTarget());
  }

  /**
   * Looks up at most one single named and one single native annotation directly on the owner,
   * matching either namespace via all(); it can therefore report zero, one or two targets, and it
   * does not look inside the plural container annotations.
   */
  public static void consumePomTarget(PsiModifierListOwner psi, Consumer<? super PomTarget> consumer) {
    PsiAnnotation namedAnno = AnnotationUtil.findAnnotation(psi, JavaeePersistenceConstants.NAMED_QUERY_ANNO.all());
    if (namedAnno != null) {
      consumer.consume(new NamedImpl(namedAnno).getPomTarget());
    }
    PsiAnnotation nativeAnno = AnnotationUtil.findAnnotation(psi, JavaeePersistenceConstants.NAMED_NATIVE_QUERY_ANNO.all());
    if (nativeAnno != null) {
      consumer.consume(new NativeImpl(nativeAnno).getPomTarget());
    }
  }

  public NamedQueryBaseImpl(PsiAnnotation psiAnnotation) {
    myPsiAnnotation = psiAnnotation;
  }

  public PsiAnnotation getPsiAnnotation() {
    return myPsiAnnotation;
  }

  @NotNull
  @Override
  public PsiElement getPsiElement() {
    return myPsiAnnotation;
  }

  public PomTarget getPomTarget() {
    JamStringAttributeElement<String> nameValue = getName();
    // A null PSI element means the name attribute is absent; for example @NamedQuery(query =
    // "...") with no name falls back to a DelegatePsiTarget on the annotation itself.
    return nameValue.getPsiElement() == null ? new DelegatePsiTarget(myPsiAnnotation) : new JamPomTarget(this, getName());
  }

  @Override
  public JamStringAttributeElement<String> getName() {
    // Built anew from the annotation on each call, so edits to the source are seen without any
    // cache to reset.
    return JamStringAttributeMeta.Single.NAME_STRING_VALUE_META.getJam(PsiElementRef.real(myPsiAnnotation));
  }

  @Override
  public JamStringAttributeElement<String> getQuery() {
    return QUERY_VALUE_META.getJam(PsiElementRef.real(myPsiAnnotation));
  }

  @NotNull
  @Override
  public List<? extends PersistenceQueryParam> getQueryParams() {
    // Parameter extraction is delegated to JpaUtil, which receives this element and so can read
    // the current query text through getQuery.
    return JpaUtil.getQueryParams(this);
  }

  public GenericValue<PsiClass> getResultClass() {
    return QUERY_RESULT_META.getJam(PsiElementRef.real(myPsiAnnotation));
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // Comparing classes means a NamedImpl and a NativeImpl wrapping the same annotation are not
    // equal.
    if (o == null || getClass() != o.getClass()) return false;
    final NamedQueryBaseImpl that = (NamedQueryBaseImpl)o;
    return Objects.equals(myPsiAnnotation, that.myPsiAnnotation);
  }

  @Override
  public int hashCode() {
    // Hashes the same single field that equals compares, keeping the two consistent.
    return Objects.hash(myPsiAnnotation);
  }

  public static final class NamedImpl extends NamedQueryBaseImpl implements NamedQuery {

    public NamedImpl(PsiAnnotation psiAnnotation) {
      super(psiAnnotation);
    }

    /**
     * Takes the annotation out of the reference at construction, so the element keeps the
     * annotation the reference held at that moment, not the reference.
     */
    public NamedImpl(PsiElementRef<PsiAnnotation> annotationRef) {
      super(annotationRef.getPsiElement());
    }
  }

  public static final class NativeImpl extends NamedQueryBaseImpl implements NamedNativeQuery {

    public NativeImpl(PsiAnnotation psiAnnotation) {
      super(psiAnnotation);
    }

    /**
     * Like NamedImpl, this unwraps the reference immediately; a reference holding no element gives
     * a wrapper around null.
     */
    public NativeImpl(PsiElementRef<PsiAnnotation> psiAnnotation) {
      super(psiAnnotation.getPsiElement());
    }
  }
}
