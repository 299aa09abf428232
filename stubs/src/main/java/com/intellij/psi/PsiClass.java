// Stand-in for the host's Java class.
package com.intellij.psi;

public interface PsiClass extends PsiMember, PsiNameIdentifierOwner, com.intellij.lang.jvm.JvmClass {
  PsiClass[] EMPTY_ARRAY = new PsiClass[0];

  String getQualifiedName();

  boolean isInterface();

  boolean isEnum();

  boolean isAnnotationType();

  PsiMethod[] getMethods();

  PsiField[] getFields();

  PsiClass[] getInnerClasses();

  default PsiMethod[] getConstructors() {
    return java.util.Arrays.stream(getMethods()).filter(PsiMethod::isConstructor).toArray(PsiMethod[]::new);
  }

  default PsiField findFieldByName(String name, boolean checkBases) {
    // Follows only superclasses; the platform also searches interfaces.
    for (PsiClass c = this; c != null; c = checkBases ? c.getSuperClass() : null) {
      for (PsiField field : c.getFields()) {
        if (field.getName().equals(name)) return field;
      }
    }
    return null;
  }

  default PsiMethod[] findMethodsByName(String name, boolean checkBases) {
    java.util.List<PsiMethod> result = new java.util.ArrayList<>();
    for (PsiClass c = this; c != null; c = checkBases ? c.getSuperClass() : null) {
      for (PsiMethod method : c.getMethods()) {
        if (method.getName().equals(name)) result.add(method);
      }
    }
    return result.toArray(PsiMethod.EMPTY_ARRAY);
  }

  /** The class it extends, or null when it extends nothing that resolves. */
  PsiClass getSuperClass();

  /** The types it extends and implements, as written. */
  PsiClassType[] getSuperTypes();

  default boolean isInheritor(PsiClass base, boolean checkDeep) {
    for (PsiClassType type : getSuperTypes()) {
      PsiClass superClass = type.resolve();
      if (superClass == null) continue;
      if (base.equals(superClass) || checkDeep && superClass.isInheritor(base, true)) return true;
    }
    return false;
  }

  /** The classes and interfaces it extends and implements that resolve. */
  default PsiClass[] getSupers() {
    return java.util.Arrays.stream(getSuperTypes()).map(PsiClassType::resolve).filter(java.util.Objects::nonNull).toArray(PsiClass[]::new);
  }

  /** Its methods and those of its supers, at any depth. */
  default PsiMethod[] getAllMethods() {
    java.util.List<PsiMethod> result = new java.util.ArrayList<>(java.util.List.of(getMethods()));
    com.intellij.psi.util.InheritanceUtil.getSuperClasses(this).forEach(c -> result.addAll(java.util.List.of(c.getMethods())));
    return result.toArray(PsiMethod.EMPTY_ARRAY);
  }

  default PsiField[] getAllFields() {
    java.util.List<PsiField> result = new java.util.ArrayList<>(java.util.List.of(getFields()));
    com.intellij.psi.util.InheritanceUtil.getSuperClasses(this).forEach(c -> result.addAll(java.util.List.of(c.getFields())));
    return result.toArray(PsiField.EMPTY_ARRAY);
  }

  default PsiClass findInnerClassByName(String name, boolean checkBases) {
    // checkBases is ignored here; the platform also searches supers.
    for (PsiClass inner : getInnerClasses()) {
      if (name.equals(inner.getName())) return inner;
    }
    return null;
  }

  default boolean isRecord() {
    // Always false, even for records, unlike the platform.
    return false;
  }

  default PsiElement getRecordHeader() {
    return null;
  }

  /** The closing brace of the body; the tree here keeps no brace elements. */
  default PsiElement getRBrace() {
    return null;
  }
}
