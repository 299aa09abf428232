/*
 * Wraps a column-style JPA annotation (plain, join, primary-key join or discriminator column) as a
 * model element whose attribute values are read through static attribute metas. Each getter hands
 * the stored annotation reference to one meta, so no attribute values are held on this object. The
 * javax and jakarta annotation metas declared alongside let callers match either package.
 * Subclasses only narrow the implemented interface and add constructors.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.jam.JamConverter;
import com.intellij.jam.JamElement;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamEnumAttributeMeta;
import com.intellij.jam.reflect.JamStringAttributeMeta;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.common.persistence.mapping.ColumnBase;
import com.intellij.jpa.model.common.persistence.mapping.DiscriminatorColumn;
import com.intellij.jpa.model.common.persistence.mapping.JoinColumnBase;
import com.intellij.jpa.model.xml.persistence.mapping.DiscriminatorType;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementRef;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.converters.QuotedValueConverter;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnImpl extends CommonModelElement.PsiBase implements ColumnBase, JamElement {
  /**
   * Strips surrounding quotes from the raw attribute text via QuotedValueConverter.unquote; a null
   * local value is passed to unquote as is.
   */
  public static final JamConverter<String> UNQUOTING_CONVERTER = new JamConverter<String>() {
    @Override
    public String fromString(@Nullable String localValue, JamStringAttributeElement<String> element) {
      return QuotedValueConverter.unquote(localValue);
    }
  };

  /**
   * Name and table go through the unquoting converter, while the referenced column name below is
   * read without it.
   */
  public static final JamStringAttributeMeta.Single<String> NAME_STRING_VALUE_META =
    JamAttributeMeta.singleString("name", UNQUOTING_CONVERTER);
  public static final JamStringAttributeMeta.Single<String> TABLE_VALUE_META =
    JamAttributeMeta.singleString("table", UNQUOTING_CONVERTER);
  public static final JamStringAttributeMeta.Single<String> REFERENCED_COLUMN_VALUE_META =
    JamAttributeMeta.singleString("referencedColumnName");
  /**
   * Read by getDiscriminatorType, which every subclass inherits, not only DiscriminatorColumnImpl.
   */
  public static final JamEnumAttributeMeta.Single<DiscriminatorType> DISCRIMINATOR_TYPE_VALUE_META =
    JamAttributeMeta.singleEnum("discriminatorType", DiscriminatorType.class);

  /**
   * Each annotation kind gets a javax and a jakarta meta built from the same constant, so code
   * matching these annotations can cover both packages.
   */
  public static final JamAnnotationMeta JAVAX_COLUMN_ANNO_META = new JamAnnotationMeta(JpaAnnotationConstants.COLUMN_ANNO.javax());
  public static final JamAnnotationMeta JAKARTA_COLUMN_ANNO_META = new JamAnnotationMeta(JpaAnnotationConstants.COLUMN_ANNO.jakarta());

  public static final JamAnnotationMeta JAVAX_PK_JOIN_COLUMN_ANNO_META = new JamAnnotationMeta(JpaAnnotationConstants.PRIMARY_KEY_JOIN_COLUMN_ANNO.javax());
  public static final JamAnnotationMeta JAKARTA_PK_JOIN_COLUMN_ANNO_META = new JamAnnotationMeta(JpaAnnotationConstants.PRIMARY_KEY_JOIN_COLUMN_ANNO.jakarta());

  public static final JamAnnotationMeta JAVAX_JOIN_COLUMN_ANNO_META = new JamAnnotationMeta(JpaAnnotationConstants.JOIN_COLUMN_ANNO.javax());
  public static final JamAnnotationMeta JAKARTA_JOIN_COLUMN_ANNO_META = new JamAnnotationMeta(JpaAnnotationConstants.JOIN_COLUMN_ANNO.jakarta());

  /**
   * The only state; equality, hashing and every attribute lookup derive from this reference.
   */
  private final PsiElementRef<? extends PsiAnnotation> myPsiAnnotation;

  public ColumnImpl(PsiElementRef<? extends PsiAnnotation> psiElemRef) {
    myPsiAnnotation = psiElemRef;
  }

  @NotNull
  @Override
  public PsiElement getPsiElement() {
    // Resolves the reference to its root element; no annotation attribute is consulted here.
    return myPsiAnnotation.getRoot();
  }

  @Override
  public GenericValue<String> getName() {
    // Delegates to the meta with the annotation reference; nothing is kept on this object, so the
    // result reflects whatever the meta reads at call time.
    return NAME_STRING_VALUE_META.getJam(myPsiAnnotation);
  }

  @Override
  public GenericValue<String> getTable() {
    return TABLE_VALUE_META.getJam(myPsiAnnotation);
  }

  public GenericValue<String> getReferencedColumnName() {
    return REFERENCED_COLUMN_VALUE_META.getJam(myPsiAnnotation);
  }

  public GenericValue<DiscriminatorType> getDiscriminatorType() {
    return DISCRIMINATOR_TYPE_VALUE_META.getJam(myPsiAnnotation);
  }

  /**
   * Two wrappers are equal when their runtime classes match and their annotation references are
   * equal, so a JoinColumnImpl and a PkJoinColumnImpl over the same reference are not equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ColumnImpl column = (ColumnImpl) o;
    return myPsiAnnotation.equals(column.myPsiAnnotation);
  }

  @Override
  public int hashCode() {
    // Hashes only the reference, consistent with equals.
    return Objects.hash(myPsiAnnotation);
  }

  public static class JoinColumnImpl extends ColumnImpl implements JoinColumnBase {
    /**
     * Wraps a concrete annotation in a real element reference before delegating to the reference
     * constructor.
     */
    public JoinColumnImpl(PsiAnnotation psiAnno) {
      this(PsiElementRef.real(psiAnno));
    }
    public JoinColumnImpl(PsiElementRef<? extends PsiAnnotation> psiElemRef) {
      super(psiElemRef);
    }
  }

  public static class PkJoinColumnImpl extends ColumnImpl implements JoinColumnBase {
    public PkJoinColumnImpl(PsiAnnotation psiAnno) {
      this(PsiElementRef.real(psiAnno));
    }
    /**
     * Unlike JoinColumnImpl, this constructor takes a reference typed exactly as PsiAnnotation
     * rather than a wildcard subtype.
     */
    public PkJoinColumnImpl(PsiElementRef<PsiAnnotation> psiElemRef) {
      super(psiElemRef);
    }
  }

  /**
   * Adds no behaviour; the discriminator type comes from the inherited getter.
   */
  public static class DiscriminatorColumnImpl extends ColumnImpl implements DiscriminatorColumn {
    public DiscriminatorColumnImpl(PsiElementRef<? extends PsiAnnotation> psiElemRef) {
      super(psiElemRef);
    }
  }
}
