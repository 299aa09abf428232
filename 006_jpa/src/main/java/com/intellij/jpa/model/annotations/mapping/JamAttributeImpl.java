/*
 * Models a persistent attribute held by a field or getter and classifies it by its JPA annotation.
 * The create method returns the Relationship subclass when the chosen type has a relationship
 * type, and a plain attribute otherwise. The helper derives id status and the relationship type
 * from that choice, and identity and validity come from the member.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.common.persistence.mapping.AttributeType;
import com.intellij.jpa.model.common.persistence.mapping.JpaAttributeType;
import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.persistence.model.PersistentRelationshipAttribute;
import com.intellij.persistence.model.RelationshipType;
import com.intellij.persistence.model.helpers.PersistentRelationshipAttributeModelHelper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PropertyUtilBase;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.ReadOnlyGenericValue;

/**
 * An attribute read from a field or getter: its name and its kind, from the JPA annotation on it (basic without one).
 */
public class JamAttributeImpl implements PersistentAttribute, AttributeType.TypedAttribute {
  private final PsiMember myMember;
  private final JpaAttributeType myType;

  JamAttributeImpl(PsiMember member, JpaAttributeType type) {
    myMember = member;
    myType = type;
  }

  static JamAttributeImpl create(PsiMember member) {
    JpaAttributeType type = JpaAttributeType.BASIC;
    for (JpaAttributeType each : JpaAttributeType.values()) {
      // No break, so a later matching type in values() order overrides an earlier one; with no
      // match, BASIC stays.
      if (hasAnnotation(member, each.getAnnotation())) type = each;
    }
    // The subclass is chosen only by a non-null relationship type, so callers can detect
    // relationships with an instanceof check on PersistentRelationshipAttribute.
    return type.getRelationshipType() != null ? new Relationship(member, type) : new JamAttributeImpl(member, type);
  }

  static boolean hasAnnotation(PsiModifierListOwner owner, JavaeeClass annotation) {
    // Any one of the names the annotation constant lists is enough.
    for (String name : annotation.all()) {
      if (owner.getAnnotation(name) != null) return true;
    }
    return false;
  }

  public PsiMember getPsiMember() {
    return myMember;
  }

  /** The type of the field or the getter's return type. */
  public PsiType getPsiType() {
    // The member must be a field or a method; for a method, the return type is taken.
    return myMember instanceof PsiField field ? field.getType() : ((PsiMethod)myMember).getReturnType();
  }

  @Override
  public GenericValue<String> getName() {
    // A getter such as getFirstName or isFirstName yields firstName under the bean property rules,
    // while a field yields its own name.
    return ReadOnlyGenericValue.getInstance(myMember instanceof PsiMethod method ? PropertyUtilBase.getPropertyName(method) : ((PsiField)myMember).getName());
  }

  @Override
  public AttributeType getAttributeType() {
    return myType;
  }

  @Override
  public PersistentRelationshipAttributeModelHelper getAttributeModelHelper() {
    return new PersistentRelationshipAttributeModelHelper() {
      @Override
      public boolean isIdAttribute() {
        // The id-annotation check also covers an id member whose chosen type came from another
        // annotation that won in create.
        return myType == JpaAttributeType.ID || myType == JpaAttributeType.EMBEDDED_ID ||
               hasAnnotation(myMember, JpaAnnotationConstants.ID_ANNO);
      }

      @Override
      public RelationshipType getRelationshipType() {
        return myType.getRelationshipType();
      }
    };
  }

  @Override
  public boolean isValid() {
    return myMember.isValid();
  }

  @Override
  public PsiElement getIdentifyingPsiElement() {
    return myMember;
  }

  @Override
  public boolean equals(Object o) {
    // Two wrappers over the same member are equal whatever type they carry.
    return o instanceof JamAttributeImpl other && other.myMember.equals(myMember);
  }

  @Override
  public int hashCode() {
    return myMember.hashCode();
  }

  /** A relationship attribute (one-to-one, many-to-one, one-to-many, many-to-many). */
  public static class Relationship extends JamAttributeImpl implements PersistentRelationshipAttribute {
    Relationship(PsiMember member, JpaAttributeType type) {
      super(member, type);
    }
  }
}
