package com.intellij.jpa.model.manipulators;

import com.intellij.jpa.model.common.persistence.mapping.AttributeType;
import com.intellij.jpa.model.common.persistence.mapping.JpaAttributeType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.model.RelationshipType;
import com.intellij.persistence.model.manipulators.PersistenceAction;
import com.intellij.persistence.model.manipulators.PersistentObjectManipulator;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PropertyMemberType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Base of the manipulators of JPA persistent objects: their Java class and the Java properties of their attributes. */
public abstract class JpaObjectManipulatorBase<T extends PersistentObject> implements PersistentObjectManipulator<T> {
  private final T myTarget;

  protected JpaObjectManipulatorBase(T target) {
    myTarget = target;
  }

  @Override
  public T getManipulatorTarget() {
    return myTarget;
  }

  @Override
  public PsiClass ensureClassExists() {
    // Returns the target's current class. Nothing is created here.
    return myTarget.getClazz().getValue();
  }

  /** Whether column details (length, precision, nullability) are written. */
  protected boolean isGenerateColumnProperties() {
    return true;
  }

  protected abstract MyJpaAttributeAction createNewAttributeAction(AttributeType type);

  @Override
  public List<PersistenceAction> getCreateActions() {
    List<PersistenceAction> result = new ArrayList<>();
    // One action per JpaAttributeType, in declaration order, TRANSIENT included.
    for (JpaAttributeType type : JpaAttributeType.values()) result.add(createNewAttributeAction(type));
    return result;
  }

  /** Adds the field [name] of [type] to [psiClass] unless it has one, with a getter and a setter for property access. */
  protected void ensurePropertyExists(PsiClass psiClass, String name, PsiType type, PropertyMemberType accessMode, PsiAnnotation[] annotations) {
    // A field of that name declared in this class itself, inherited ones not counted, leaves the
    // class unchanged, even if it has no accessors.
    if (psiClass == null || psiClass.findFieldByName(name, false) != null) return;
    PsiElementFactory factory = JavaPsiFacade.getInstance(psiClass.getProject()).getElementFactory();
    StringBuilder text = new StringBuilder();
    // Annotations are copied as text in front of the field, each followed by a space.
    for (PsiAnnotation annotation : annotations) text.append(annotation.getText()).append(' ');
    // The canonical text is fully qualified, such as "private java.util.List<java.lang.String>
    // tags;".
    PsiField field = factory.createFieldFromText(text + "private " + type.getCanonicalText() + " " + name + ";", psiClass);
    psiClass.add(field);
    // Either the getter or the setter mode adds both accessors. The name "foo" gives getFoo and
    // setFoo, with "get" even for a boolean.
    if (accessMode == PropertyMemberType.GETTER || accessMode == PropertyMemberType.SETTER) {
      String capitalized = StringUtil.capitalize(name);
      psiClass.add(factory.createMethodFromText("public " + type.getCanonicalText() + " get" + capitalized + "() { return " + name + "; }", psiClass));
      psiClass.add(factory.createMethodFromText("public void set" + capitalized + "(" + type.getCanonicalText() + " " + name + ") { this." + name + " = " + name + "; }", psiClass));
    }
  }

  /** What a new attribute is: its name and type and, for a relationship, the attribute on the other side. */
  public static class AttributeInfo {
    public String name;
    public PsiType type;
    public String targetAttribute;
    public boolean inverse;
  }

  /** The action that adds an attribute of one kind; [myInfo] says which. */
  public static class MyJpaAttributeAction<M extends JpaObjectManipulatorBase<?>> implements PersistenceAction {
    private final M myManipulator;
    protected final AttributeType myAttributeType;
    public final AttributeInfo myInfo = new AttributeInfo();

    public MyJpaAttributeAction(M manipulator, AttributeType attributeType) {
      myManipulator = manipulator;
      myAttributeType = attributeType;
    }

    public M getManipulator() {
      return myManipulator;
    }

    @Override
    public String getActionName() {
      return myAttributeType.getTypeName();
    }

    /** The relationship the attribute kind is, or null. */
    public RelationshipType getRelationshipType() {
      // Attribute types other than JpaAttributeType give null.
      return myAttributeType instanceof JpaAttributeType type ? type.getRelationshipType() : null;
    }

    @Override
    public void invokeAction(Collection<PsiElement> result) {
      PsiClass psiClass = myManipulator.ensureClassExists();
      // With no class or no type, nothing is added and result is left as it was.
      if (psiClass == null || myInfo.type == null) return;
      // Always a plain field with no annotations, whatever the attribute kind.
      myManipulator.ensurePropertyExists(psiClass, myInfo.name, myInfo.type, PropertyMemberType.FIELD, PsiAnnotation.EMPTY_ARRAY);
      // The field is looked up again, so a field of that name that already existed, which
      // ensurePropertyExists leaves alone, is reported too.
      PsiField field = psiClass.findFieldByName(myInfo.name, false);
      if (field != null) result.add(field);
    }
  }
}
