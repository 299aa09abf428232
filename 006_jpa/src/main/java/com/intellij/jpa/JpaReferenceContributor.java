/*
 * Registers three reference providers. The first takes a string literal that is an attribute value
 * of an annotation listed in ATTRIBUTES, and only for attributes that map to a kind. Its pattern
 * stores that kind in the processing context, where the provider reads it back. The other two take
 * the first argument of a call, matched by the method's simple name.
 */
package com.intellij.jpa;

import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.jpa.ORMReferencesUtil.DataSourceRelatedReference;
import com.intellij.jpa.ORMReferencesUtil.DataSourceRelatedReference.Kind;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import java.util.Map;

/**
 * Gives the names in JPA mapping annotations their database references: @Table(name, schema), @Column(name, table),
 * @JoinColumn(name); and the names in query calls theirs: createNamedQuery(name) to the named query, setParameter(name) to
 * the query's parameter.
 */
public class JpaReferenceContributor extends PsiReferenceContributor {
  private static final Map<JavaeeClass, Map<String, Kind>> ATTRIBUTES = Map.of(
    JpaAnnotationConstants.TABLE_ANNO, Map.of("name", Kind.TABLE, "schema", Kind.SCHEMA),
    JpaAnnotationConstants.COLUMN_ANNO, Map.of("name", Kind.COLUMN, "table", Kind.TABLE),
    JpaAnnotationConstants.JOIN_COLUMN_ANNO, Map.of("name", Kind.COLUMN));
  /**
   * A private key object, so the stored kind cannot clash with any other key in the context.
   */
  private static final Object KIND = new Object();

  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    ElementPattern<PsiLiteralExpression> pattern = (o, context) -> {
      // Only a string literal that is directly the value of an annotation's name-value pair
      // qualifies; a literal inside an array initializer does not.
      if (!(o instanceof PsiLiteralExpression literal) || !(literal.getValue() instanceof String) ||
          !(literal.getParent() instanceof PsiNameValuePair pair) || !(pair.getParent() instanceof PsiAnnotation annotation)) {
        return false;
      }
      for (Map.Entry<JavaeeClass, Map<String, Kind>> entry : ATTRIBUTES.entrySet()) {
        // Annotations match by qualified name; an attribute missing from the map gives null, and
        // the next annotation is tried.
        Kind kind = entry.getKey().all().contains(annotation.getQualifiedName()) ? entry.getValue().get(pair.getAttributeName()) : null;
        if (kind != null) {
          context.put(KIND, kind);
          return true;
        }
      }
      return false;
    };
    registrar.registerReferenceProvider(pattern, new PsiReferenceProvider() {
      @Override
      public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
        // The kind comes from the context the pattern filled when it matched this element.
        return new PsiReference[]{new DataSourceRelatedReference((PsiLiteralExpression)element, (Kind)context.get(KIND))};
      }
    });
    registrar.registerReferenceProvider(firstArgumentOf("createNamedQuery"), new JpaQueryReferenceProvider());
    registrar.registerReferenceProvider(firstArgumentOf("setParameter"), new JpaQueryParameterReferenceProvider());
  }

  /** A literal that is the first argument of a call of [methodName]. */
  private static ElementPattern<PsiLiteralExpression> firstArgumentOf(String methodName) {
    // Only the method's simple name is compared, not its class, so any method of that name
    // qualifies; the literal must be the first argument itself.
    return (o, context) -> o instanceof PsiLiteralExpression literal && literal.getParent() instanceof PsiMethodCallExpression call &&
                           methodName.equals(call.getMethodExpression().getReferenceName()) &&
                           call.getArguments().length > 0 && call.getArguments()[0] == literal;
  }
}
