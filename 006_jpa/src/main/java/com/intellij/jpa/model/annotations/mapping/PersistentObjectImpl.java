/*
 * Base for model elements read from a persistent class's annotations. A subclass supplies its meta
 * and its annotation kind, and every other value is derived from the referenced PsiClass on each
 * call. That class is the identity: equality, hash code and string form all use it. The model
 * helper lists attributes, choosing field or getter access from where an id annotation sits. It
 * resolves the inheritance strategy by walking up the superclasses to the nearest inheritance
 * annotation. The annotation reference is real when the annotation is present; otherwise it is an
 * imaginary one whose factory adds the annotation to the class's modifier list.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.jam.JamElement;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamClassArchetype;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jam.reflect.JamEnumAttributeMeta;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.common.persistence.mapping.EntityListenerMethodContainer;
import com.intellij.jpa.model.xml.persistence.mapping.AccessType;
import com.intellij.persistence.model.PersistenceInheritanceType;
import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.persistence.model.PersistentEntity;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.model.helpers.PersistentEntityModelHelper;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.util.PropertyUtilBase;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.ReadOnlyGenericValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A persistent class read from its annotations: its class, its attributes (its fields, or its getters when the id is on
 * a getter) and its inheritance strategy.
 */
public abstract class PersistentObjectImpl implements PersistentObject, JamElement, EntityListenerMethodContainer {
  public static final JamClassArchetype PERSISTENT_OBJECT_ARCHETYPE = new JamClassArchetype();
  public static final JamEnumAttributeMeta.Single<AccessType> ACCESS_VALUE_ATTR_META = JamAttributeMeta.singleEnum("value", AccessType.class);

  /**
   * getPsiClass casts what this reference holds, so it must point to a PsiClass.
   */
  private final PsiElementRef<?> myRef;
  /**
   * The subclass's annotation kind, used to find the class's annotation or to choose the name to
   * add.
   */
  private final JavaeeClass myAnnotation;

  protected PersistentObjectImpl(PsiElementRef<?> ref, JavaeeClass annotation) {
    myRef = ref;
    myAnnotation = annotation;
  }

  public abstract JamClassMeta<?> getJamMeta();

  public PsiClass getPsiClass() {
    return (PsiClass)myRef.getPsiElement();
  }

  /** The class's annotation of this kind, javax or jakarta. */
  public PsiElementRef<PsiAnnotation> getAnnotationRef() {
    PsiClass psiClass = getPsiClass();
    // Tries each name of the kind in order and returns the first one the class carries.
    for (String name : myAnnotation.all()) {
      PsiAnnotation annotation = psiClass.getAnnotation(name);
      if (annotation != null) return PsiElementRef.real(annotation);
    }
    // When no name is present, the name to add is chosen for this class, and the returned
    // reference only adds the annotation once it is created.
    String name = myAnnotation.fqn(psiClass);
    return PsiElementRef.imaginary(PsiElementRef.real((PsiModifierListOwner)psiClass), owner -> owner.getModifierList().addAnnotation(name));
  }

  @Override
  public GenericValue<PsiClass> getClazz() {
    return ReadOnlyGenericValue.getInstance(getPsiClass());
  }

  @Override
  public boolean isValid() {
    // A reference that yields null counts as invalid instead of failing.
    return getPsiClass() != null && getPsiClass().isValid();
  }

  @Override
  public PsiElement getIdentifyingPsiElement() {
    return getPsiClass();
  }

  @Override
  public PersistentEntityModelHelper getObjectModelHelper() {
    return new PersistentEntityModelHelper() {
      @Override
      public List<? extends PersistentAttribute> getAttributes() {
        return getAttributeList();
      }

      @Override
      public PersistenceInheritanceType getInheritanceType(PersistentEntity entity) {
        // Walks from this class up the superclass chain, and the first class with an inheritance
        // annotation decides; e.g. a subclass without one takes its parent's JOINED.
        for (PsiClass c = getPsiClass(); c != null; c = c.getSuperClass()) {
          for (String name : JpaAnnotationConstants.INHERITANCE_ANNO.all()) {
            PsiAnnotation inheritance = c.getAnnotation(name);
            if (inheritance == null) continue;
            Object strategy = com.intellij.jam.model.util.JamCommonUtil.computeConstant(inheritance.findDeclaredAttributeValue("strategy"));
            // Cuts the constant's text after its last dot, so a qualified InheritanceType.JOINED
            // becomes JOINED; a missing strategy attribute means SINGLE_TABLE.
            String constant = strategy == null ? "SINGLE_TABLE" : strategy.toString().substring(strategy.toString().lastIndexOf('.') + 1);
            // A name that matches no PersistenceInheritanceType falls through to the next
            // annotation name and then to the next superclass.
            for (PersistenceInheritanceType type : PersistenceInheritanceType.values()) {
              if (type.name().equals(constant)) return type;
            }
          }
        }
        // If no class in the chain carries an inheritance annotation, the default holds.
        return PersistenceInheritanceType.SINGLE_TABLE;
      }
    };
  }

  /** The persistent members: the getters when an id is on a getter, else the fields; static and transient ones left out. */
  private List<PersistentAttribute> getAttributeList() {
    PsiClass psiClass = getPsiClass();
    boolean property = false;
    // Getter access is chosen if any method the class declares carries an id or embedded-id
    // annotation; fields play no part in this choice.
    for (PsiMethod method : psiClass.getMethods()) {
      if (JamAttributeImpl.hasAnnotation(method, JpaAnnotationConstants.ID_ANNO) || JamAttributeImpl.hasAnnotation(method, JpaAnnotationConstants.EMBEDDED_ID_ANNO)) {
        property = true;
      }
    }
    List<PsiMember> members = new ArrayList<>();
    if (property) {
      for (PsiMethod method : psiClass.getMethods()) {
        // A getter is a method that is not a constructor, takes no parameters and has a property
        // name, so setters and other methods are left out.
        if (method.getParameterList().isEmpty() && !method.isConstructor() && PropertyUtilBase.getPropertyName(method) != null) members.add(method);
      }
    }
    else {
      for (PsiField field : psiClass.getFields()) members.add(field);
    }
    List<PersistentAttribute> result = new ArrayList<>();
    for (PsiMember member : members) {
      // Static members, members with the transient modifier and members with the transient
      // annotation are not persistent.
      if (member.hasModifierProperty(PsiModifier.STATIC) || member.hasModifierProperty("transient") ||
          JamAttributeImpl.hasAnnotation(member, JpaAnnotationConstants.TRANSIENT_ANNO)) {
        continue;
      }
      result.add(JamAttributeImpl.create(member));
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // Requires the exact same runtime class, so a mapped superclass and an entity on the same
    // PsiClass are not equal.
    return o != null && o.getClass() == getClass() && Objects.equals(((PersistentObjectImpl)o).getPsiClass(), getPsiClass());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getPsiClass());
  }

  @Override
  public String toString() {
    // Gives e.g. MappedSuperclassImpl(a.b.Base).
    return getClass().getSimpleName() + "(" + getPsiClass().getQualifiedName() + ")";
  }
}
